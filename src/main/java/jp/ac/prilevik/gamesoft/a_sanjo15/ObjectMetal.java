/*
 * Draws the metal piece being heated. makeBareMetal builds two vertex grids, one for the bar and a
 * larger one for the glow. draw warps the iron, red-heat and white-heat images onto the reused
 * screen-sized mDrawer bitmap with drawBitmapMesh and copies each result to the screen. mFrame
 * (0..100) sets how strongly the heat shows and mNum drives the flicker. Flag 10 slides the piece
 * up from below the screen to the centre and flag 50 slides it back down. A recipe overlay is
 * loaded from a mesh file only when _recipe is 0 or more.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class ObjectMetal extends ObjectBase {
	//加熱される武器　ただし表面だけ
	final int METAL_Y = 40;

	static final int SPLIT_W = 1;
	static final int SPLIT_H = 10;
	/**
	 * (1+1)*(10+1)*2 = 44 floats: 22 vertices, each an x,y pair, in 11 rows of 2.
	 */
	static final int VERTS_SIZE = (SPLIT_W+1)*(SPLIT_H+1)*2;

	static final int METAL_W = 50;
	static final int METAL_H = 140;
	static final int METAL_GROW_H = 60;
	static final int METAL_GROW_W = 20;

	ObjectMetal(Bitmap _iron,int _num,int _recipe) {
		super(SCREEN_X, SCREEN_Y, 1, null, 1);

		mDrawer = Bitmap.createBitmap(SCREEN_X, SCREEN_Y, Bitmap.Config.ARGB_8888);

		mPosX = SCREEN_X/2;
		mPosY = SCREEN_Y*1.5f;
		mFlag = 0;
		mFrame = 100;
		mImg = asloader.loadImage("Graphic/Metal/WhiteHeat.png");
		mImgFire = asloader.loadImage("Graphic/Metal/RedHeat.png");
		mImgIron = _iron;
		makeBareMetal(_num);
		
		// With no recipe this stays an all-zero array and is never drawn, since mRecipeFlag is
		// false.
		mRecipe = new float[VERTS_SIZE];
		if(_recipe >= 0){ 
			mImgRecipe = asloader.loadImage("Graphic/Metal/Recipe.png");
			mRecipe = asloader.loadMesh("Data/Recipe/Recipe"+_recipe+".txt");
			mRecipeFlag = true;
		}else{
			mRecipeFlag = false;
		}
		
		// Crops 180 pixels off the top and 60 off each side of the offscreen bitmap when it is
		// copied to the screen.
		mSrc.top = 180;
		mSrc.left = 60;
		mSrc.right -= 60;
	}
	@Override
	public void init() {
	}
	@Override
	public void update() {
		// Flicker phase, wrapping at 128.
		mNum = (mNum+1) % 128;
		movePos();

		//中央にsetするように
		mPosX += ((SCREEN_X/2)-mPosX)/10;
		// Sideways motion flips sign and loses 20% each frame, so a shake dies out while mPosX is
		// pulled a tenth of the way to the centre.
		mVecX *= -0.8;

		float _y;
		switch(mFlag){
		case 10:
			_y = SCREEN_Y/2;
			// The extra -5 keeps it rising at least 5 pixels per frame near the end; once it
			// passes the centre it snaps there and stops.
			mVecY = ((_y-mPosY)/10) -5;
			if(mPosY < _y){
				mPosY = _y;
				mVecY = 0;
				mFlag = 0;
			}
			break;
		case 50:
			_y = SCREEN_Y*1.5f;
			// Same as flag 10 in reverse: it sinks at least 5 per frame until it passes 1.5 screen
			// heights.
			mVecY = ((_y-mPosY)/5) +5;
			if(mPosY > _y){
				mPosY = _y;
				mVecY = 0;
				mFlag = 0;
			}
			break;
		}
	}
	@Override
	public void draw(Canvas _canvas) {
		Canvas _c = new Canvas(mDrawer);
		int _alp = 255;

		if(mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight+SCREEN_Y){
			setDraw();
			// mDrawer is reused for every layer, so it is cleared before each one.
			_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//reset Drawer
			_c.drawBitmapMesh(mImgIron, SPLIT_W, SPLIT_H, mVerts, 0, null,0, null);
			_canvas.drawBitmap(mDrawer, mSrc, mDst, null);

			if(mFrame < 100){
				// mFrame 100 gives alpha 255 and mFrame 50 gives 127.
				_alp = (int) (mFrame*2.55f);
			}
			// Red glow is twice the white alpha minus a wave of 0..80: _alp 50 gives 20 to 100;
			// _alp 255 always clamps to 255.
			int _fireAlp = (int) (_alp*2 + ( Math.sin(mNum/3f)*40 -40)); 
			if(_fireAlp > 255)	_fireAlp = 255;
			else if(_fireAlp < 0)	_fireAlp = 0;
			_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//reset Drawer
			anti.setAlpha(_fireAlp);
			_c.drawBitmapMesh(mImgFire, SPLIT_W, SPLIT_H, mFire, 0, null,0, anti);
			anti.setAlpha(_alp);
			_c.drawBitmapMesh(mImg, SPLIT_W, SPLIT_H, mVerts, 0, null,0, anti);
			add.setAlpha(255);
			_canvas.drawBitmap(mDrawer, mSrc, mDst, add);

			if(mFrame > 0 && mRecipeFlag){
				_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//reset Drawer
				// Each mesh row is 2 vertices × 2 floats, so 44 floats give 10 rows; the overlay
				// is placed at 100,220 on the screen.
				_c.drawBitmapMesh(mImgRecipe, SPLIT_W, mRecipe.length/4-1, mRecipe, 0, null,0, null);
				_canvas.drawBitmap(mDrawer, 100, 220, null);
			}
		}
	}
	@Override
	public type getType() {
		return type.METAL;
	}
	@Override
	public void deleteImage() {
		super.deleteImage();
		safeRelease(mDrawer);
		safeRelease(mImgFire);
		safeRelease(mImgRecipe);
		safeRelease(mImgIron);
	}

	/**
	 * Size grows with _num: 0 gives 50×140 and 2 gives 90×260, centred across the screen with its
	 * bottom 40 pixels above the screen edge. Cell sizes use integer division, so a height not
	 * divisible by 10 leaves the mesh a little short.
	 */
	void makeBareMetal(int _num){
		mVerts = new float[VERTS_SIZE];
		mFire = new float[VERTS_SIZE];
		int _w = METAL_W + METAL_GROW_W*_num;
		int _h =METAL_H + METAL_GROW_H*_num;

		//bareIron
		int _startX = (SCREEN_X - _w) / 2;
		int _startY = SCREEN_Y - _h - METAL_Y;
		for(int i=0;i<=SPLIT_H;++i){
			for(int j=0;j<=SPLIT_W;++j){
				int _p = (i*(SPLIT_W+1)+j);
				mVerts[_p*2] = _startX + j*(_w/SPLIT_W);
				mVerts[_p*2+1] = _startY + i*(_h/SPLIT_H);
			}
		}

		//fireEffect
		_w += 50;
		// The glow is 50 larger each way and 25 lower than a simple resize, so it reaches 25
		// pixels past every edge of the bar.
		_h += 50;
		_startX = (SCREEN_X - _w) / 2;
		_startY = SCREEN_Y - _h - METAL_Y + 25;
		for(int i=0;i<=SPLIT_H;++i){
			for(int j=0;j<=SPLIT_W;++j){
				int _p = (i*(SPLIT_W+1)+j);
				mFire[_p*2] = _startX + j*(_w/SPLIT_W);
				mFire[_p*2+1] = _startY + i*(_h/SPLIT_H);
			}
		}

	}
	/**
	 * Finds the largest x and y in the vertex pairs, stores half the largest x in width and the
	 * gap from the largest y to the floor line in height, then shifts every vertex by those
	 * amounts toward the screen centre. It changes the array in place and overwrites the width and
	 * height fields.
	 */
	float[] centerFocus(float[] _verts){
		width = height = 0;
		for(int i = 0,size = _verts.length; i < size; i++){
			if( (i % 2) == 0){	//X座標を入れてる
				if(_verts[i] > width)	width = (int)_verts[i];
			}
			else{
				if(_verts[i] > height)	height = (int)_verts[i];
			}
		}
		width /= 2;
		height = SCREEN_Y - METAL_Y - height;
		for(int i = 0,size = _verts.length; i < size; i++){
			if( (i % 2) == 0)	_verts[i] += SCREEN_X/2 - width;
			else	_verts[i] += SCREEN_Y/2 - height;

		}
		return _verts;
	}

	private Bitmap mImgFire = null;
	private Bitmap mImgRecipe = null;
	private Bitmap mImgIron = null;
	private Bitmap mDrawer = null;
	public float[] mVerts;
	public float[] mFire;

	private float[] mRecipe;
	private boolean mRecipeFlag;
}
