/*
 * Number pop-up whose size is multiplied by 12, so size 3 draws 36-pixel text.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class FontPop extends FontObject {

	//ダメージ数値の定数
	static final int DAMAGE_FONT_SIZE = 12;
	static final float DAMAGE_FONT_GRAVITY = 0.6f;



	//コンストラクタ
	FontPop(float _x,float _y,int _size,String _str,int _color){
		super(_x,_y,_size*DAMAGE_FONT_SIZE,_str,_color);
	}


}
