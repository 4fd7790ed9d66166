/*
 * Bit flags for text alignment, combined with OR. Align_left is 0, so it means no flag is set, and
 * Align_center is 3, both centring bits together.
 */
package com.belbetra.nv.datastruct;

public class TextAlignType{
    final static public int Align_left = 0;  				//靠左对齐
    final static public int Align_horiCenter = 1<<0;        //水平居中
    final static public int Align_veriCenter = 1<<1;        //垂直居中
    final static public int Align_center = (Align_horiCenter | Align_veriCenter); //居中
    final static public int Align_right = 1<<2;             //靠右对齐
    final static public int Align_bottom = 1<<3;            //底部对齐
    final static public int Align_multiLine = 1<<4;        //支持多行显示

}
