/*
 * Computes the point on a circle at a given angle, measured clockwise from the positive x axis in
 * screen coordinates where y grows downward. The result is stored in posX and posY for the
 * getters. Call CalcArcEndPointXY before reading them; each call overwrites the last result.
 */
package com.syrenor.stpmessenger.view;

public class ChartPieCalc {
	/**
	 * Both values are 0 until the first calculation.
	 */
	private float posX = 0.0f;//扇形结束的X坐标
	private float posY = 0.0f;//扇形结束的Y坐标
	
	/**
	 * 
	 * @param cirX   扇形圆心X坐标
	 * @param cirY   扇形圆心Y坐标
	 * @param radius 半径
	 * @param cirAngle 扇形角度（相对于X正轴顺时针角度）
	 */
	public void CalcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle){
	        float posAngle = 0.0f;
	        float posSinAngle = 0.0f;
	        float posCosAngle = 0.0f;

	        /*
	         * 注意在Android中X轴是水平向右，Y轴是垂直向下；扇形角度是相对于X轴的角度。
	        */
	        if(cirAngle < 90){
	                posAngle = (float) (Math.PI * cirAngle / 180.0);
	                posSinAngle = (float) Math.sin(posAngle);
	                posCosAngle = (float) Math.cos(posAngle);
	                this.posX = cirX + radius*posCosAngle;
	                this.posY = cirY + radius*posSinAngle;
	        }else if(cirAngle == 90){
	                this.posX = cirX;
	                this.posY = cirY + radius;
	        }else if(cirAngle > 90 && cirAngle < 180){
	                // Example: angle 120 has reference angle 60, so with the same circle x = 75
	                // and y ≈ 143.3.
	                posAngle = (float) (Math.PI * (180.0f - cirAngle) / 180.0);
	                posSinAngle = (float) Math.sin(posAngle);
	                posCosAngle = (float) Math.cos(posAngle);
	                this.posX = cirX - radius*posCosAngle;
	                this.posY = cirY + radius*posSinAngle;
	        }else if(cirAngle == 180){
	                this.posX = cirX - radius;
	                this.posY = cirY;
	        }else if(cirAngle > 180 && cirAngle < 270){
	                posAngle = (float) (Math.PI * (cirAngle - 180.0f) / 180.0);
	                posSinAngle = (float) Math.sin(posAngle);
	                posCosAngle = (float) Math.cos(posAngle);
	                this.posX = cirX - radius*posCosAngle;
	                this.posY = cirY - radius*posSinAngle;
	        }else if(cirAngle == 270){
	                this.posX = cirX;
	                this.posY = cirY - radius;
	        }else{
	                posAngle = (float) (Math.PI * (360.0f - cirAngle) / 180.0);
	                posSinAngle = (float) Math.sin(posAngle);
	                posCosAngle = (float) Math.cos(posAngle);
	                this.posX = cirX + radius*posCosAngle;
	                this.posY = cirY - radius*posSinAngle;
	        }
	}
	
	public float getPosX(){
	        return this.posX;
	}
	
	public float getPosY(){
	        return this.posY;
	}
}
