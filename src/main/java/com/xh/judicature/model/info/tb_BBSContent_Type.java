package com.xh.judicature.model.info;

import com.xh.judicature.model.bbs.J_tb_BBsContent_Type_ID;

/* 帖子内容类型表
*/
public class tb_BBSContent_Type extends J_tb_BBsContent_Type_ID {
    // ID and TypeName come from J_tb_BBsContent_Type_ID, the same row as a post carries it.
}
