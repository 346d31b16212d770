package com.xh.judicature.view;

public class ZhuGuanTi extends Topic {

	private String nianfeng;
	private String kemu;

	public String getNianfeng() {
		return nianfeng;
	}

	public String getKemu() {
		return kemu;
	}

	public void setNianfeng(String nianfeng) {
		this.nianfeng = nianfeng;
	}

	public void setKemu(String kemu){
		this.kemu=kemu;
	}

	/**
	 * Content joins the question and answer with a blank line and an answer label between them.
	 * The type is always set to TYPE_SCENE here.
	 */
	public ZhuGuanTi(String nianfeng,String kemu, String timu,String daan, String kaodian, String jiexi) {
		this.nianfeng = nianfeng;
		this.kemu = kemu;
		this.setContent(timu+"\n\n答案：\n"+daan);
		setKaodian(kaodian);
		setJiexi(jiexi);
		setType(TYPE_SCENE);
	}

}
