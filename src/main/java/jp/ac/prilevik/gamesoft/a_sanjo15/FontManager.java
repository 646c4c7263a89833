/*
 * Spawns popping numbers; each FontPop adds itself to FontObject.fontList when built.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class FontManager{




	//コンストラクタ

	FontManager(){}


	//数値のポップ表示
	public void popMessage(float _x,float _y,int _size,String _str,int _color){
		//ポップ表示オブジェクト生成(リストに自動登録)
		new FontPop(_x,_y,_size,_str,_color);
	}

}
