/*
 * Serializable model of one exam question: its text, four option texts, answer letters, type,
 * flags, and the user's current choice as a set of letters. selected() applies the type's rule,
 * replacing the choice for single choice and adding to it otherwise. getIndexView turns the set
 * into option positions for the view. getSelection and setSelection turn it into and out of a
 * comma-separated string for storage.
 */
package com.xh.judicature.view;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

public class Topic implements Serializable{

	public static final int TYPE_RADIO_BOX = 0x01;
	public static final int TYPE_CHECK_BOX = 0x02;
	public static final int TYPE_SCENE = 0x03;
	
	private String title,id,content,kaodian,jiexi,daan,index,juan,nianfen;
	private int type=TYPE_RADIO_BOX;
	
	private String chooseA, chooseB, chooseC, chooseD;
	private boolean isCollected,isKink;
	private HashSet<String> selection=new HashSet<String>();
	
	public Topic() {
	}
	
	public Topic(String title,String content,String id,String chooseA,String chooseB,String chooseC,String chooseD,int type){
		this.title=title;
		this.content=content;
		this.id=id;
		this.chooseA=chooseA;
		this.chooseB=chooseB;
		this.chooseC=chooseC;
		this.chooseD=chooseD;
		this.type=type;
	}
	public Topic(String title,String content,String id,String chooseA,String chooseB,String chooseC,String chooseD,int type,String kaodian,String jiexi,String daan){
		this.title=title;
		this.content=content;
		this.id=id;
		this.chooseA=chooseA;
		this.chooseB=chooseB;
		this.chooseC=chooseC;
		this.chooseD=chooseD;
		this.type=type;
		this.kaodian=kaodian;
		this.jiexi=jiexi;
		this.daan=daan;
	}
	
	public String getJuanlabel(){
		// "1", "2" and "3" map to fixed labels; any other value, null included, gives "".
		return TextUtils.equals(juan, "1")?"卷一":TextUtils.equals(juan, "2")?"卷二":TextUtils.equals(juan, "3")?"卷三":"";
	}
	
	public void setJuan(String juan){
		this.juan=juan;
	}
	
	public String getNianfen(){
		return nianfen;
	}
	
	public void setNianfen(String nianfen){
		this.nianfen=nianfen;
	}
	
	public String getIndex(){
		return index;
	}
	
	public void setIndex(String index){
		this.index=index;
	}
	
	public String getKaodian() {
		return kaodian;
	}

	public String getJiexi() {
		return jiexi;
	}

	public String getDaan() {
		return daan;
	}
	
	public void setKaodian(String kaodian) {
		this.kaodian=kaodian;
	}

	public void setJiexi(String jiexi) {
		this.jiexi=jiexi;
	}

	public void setDaan(String daan) {
		this.daan=daan;
	}
	
	public boolean isCollected() {
		return isCollected;
	}

	public boolean isKink() {
		return isKink;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected=isCollected;
	}

	public void setKink(boolean isKink) {
		this.isKink=isKink;
	}
	
	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getChooseA() {
		return chooseA;
	}

	public String getChooseB() {
		return chooseB;
	}

	public String getChooseC() {
		return chooseC;
	}

	public String getChooseD() {
		return chooseD;
	}

	public int getType() {
		return type;
	}
	
	public String getTypeStr(){
		// Unknown type values give "".
		return type==TYPE_RADIO_BOX?"单选":type==TYPE_CHECK_BOX?"多选":type==TYPE_SCENE?"不定项":"";
	}
	
	public void setTitle(String title) {
		this.title=title;
	}

	public void setContent(String content) {
		this.content=content;
	}

	public void setId(String id) {
		this.id=id;
	}

	public void setChooseA(String chooseA) {
		this.chooseA=chooseA;
	}

	public void setChooseB(String chooseB) {
		this.chooseB=chooseB;
	}

	public void setChooseC(String chooseC) {
		this.chooseC=chooseC;
	}

	public void setChooseD(String chooseD) {
		this.chooseD=chooseD;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void selected(String nSelect){
		// Check-box and scene types accumulate letters; single choice keeps one; any other type
		// value changes nothing.
		if(type==TYPE_CHECK_BOX||type==TYPE_SCENE){
			selection.add(nSelect);	
		}else if(type == TYPE_RADIO_BOX){
			selection.clear();
			selection.add(nSelect);
		}
	}
	
	public void removeSelected(String nSelect){
		selection.remove(nSelect);
	}
	
	private static final int getIndexByStr(String nSelect){
		// Anything other than A, B or C maps to 3.
		return "A".equals(nSelect)?0:"B".equals(nSelect)?1:"C".equals(nSelect)?2:3;
	}
	
	/**
	 * Collects answer letters up to the first character that is not A to D. "AC B" gives {A, C},
	 * stopping at the space.
	 */
	public HashSet<String> getDaanTree(){
		HashSet<String> result=new HashSet<String>();
		int l=daan.length();
		for(int i=0;i<l;i++){
			if(daan.charAt(i)=='A'){
				result.add("A");
				continue;
			}
			if(daan.charAt(i)=='B'){
				result.add("B");
				continue;
			}
			if(daan.charAt(i)=='C'){
				result.add("C");
				continue;
			}
			if(daan.charAt(i)=='D'){
				result.add("D");
				continue;
			}
			return result;
		}
		return result;
	}
	
	public int[] getIndexView(){
		// HashSet order is undefined, so the positions are not necessarily in A to D order.
		Object[] selected=selection.toArray();
		int[] indexList=new int[selected.length];
		for(int i=0;i<selected.length;i++){
			indexList[i]=getIndexByStr(selected[i].toString());
		}
		return indexList;
	}
	
	public boolean hasSelect(){
		return selection.size()!=0;
	}
	
	/**
	 * 获取已选选项
	 */
	public String getSelection() {
		// Arrays.toString gives "[A, C]", which becomes "A, C"; an empty set gives null.
		return selection.isEmpty()?null:Arrays.toString(selection.toArray()).replace("[", "").replace("]", "");
	}

	/**
	 * 载入已选选项
	 */
	public void setSelection(String oldSelection){
		if(!TextUtils.isEmpty(oldSelection)){
			// "A, C" splits into "A" and " C", then each is trimmed and passed through selected().
			// Existing choices are not cleared first, and for single choice only the last letter
			// stays.
			String strs[]=oldSelection.split(",");
			for(String string:strs){
				selected(string.trim());
			}
		}
	}
	
	/**
	 * 判断选项集合内是否有选项
	 */
	public boolean containsSelection(String checkSelect){
		return selection.contains(checkSelect);
	}
}
