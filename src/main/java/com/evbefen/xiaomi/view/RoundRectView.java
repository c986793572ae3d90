/*
 * Shape subclass that keeps its own Paint, with a rect and a color as further fields.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape whose draw does nothing; setColor applies the color to paint.
 */
public class RoundRectView extends  Shape {
	
 RectF  uterRect;
 /**
  * The field initializer gives this paint anti-aliasing before any setColor call.
  */
 Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
 int color;


public void setColor(int color) {
	paint.setColor(color);
}
 
 
 
private void init(Context context){
	uterRect = new RectF(  0, 0, 120, 80);
	 paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
 }
 
@Override
public void draw(Canvas canvas, Paint paint) {
	
}

}
