/*
 * Connects GLSurfaceView's callbacks to a single SubWayGLBitmap. onSurfaceCreated loads the tile
 * textures and sets GL state, onSurfaceChanged records the screen size in SubWayLocate and sets a
 * pixel projection, and onDrawFrame draws the grid.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * 类描述: 地铁图的OpenGL渲染器
 *
 */
public class SubWayRender implements GLSurfaceView.Renderer{
    
    private SubWayGLBitmap glBitmap;


    private float offsetX = 0.0f;

    private float offsetY = 0.0f;

    private float scale = 1.0f;
    
    Context context;
    
    Random r = new Random();
    
    public SubWayRender(List<CldMetroMapPNGDataDB> listPng, int row, int col , CldModeR21 modeR21){
        // The mode is passed as the Context used for texture loading.
        this.context = modeR21;
        if(glBitmap == null){
            glBitmap = new SubWayGLBitmap(listPng, row, col, modeR21);
        }
    }
    
    
    /**
     * 窗体大小改变的时候响应的事件
     * @param gl openGl
     * @param width 改变后的宽度
     * @param height 改变后的高度
     * */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A zero height would give a projection with equal top and bottom, so it is raised to 1.
        if (height == 0) {
            height = 1;
        }

        SubWayLocate.screenWidth = width;
        SubWayLocate.screenHeight = height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom is height, so GL units are screen pixels with y pointing down,
        // matching touch coordinates and startX/startY.
        GLU.gluOrtho2D(gl, 0.0f, width, height, 0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
    
    /**
     * OpenGLES画图主循环
     * @param gl openGl 
     * */
    @Override
    public void onDrawFrame(GL10 gl) {
        if(glBitmap != null){
            // offsetX, offsetY and scale come from move and zoom.
            glBitmap.draw(gl, offsetX, offsetY, scale);
        }
    }
    
    /**
     * 移动
     * @param x 移动的x轴数据
     * @param y 移动的y轴数据
     * */
    public void move(float x, float y) {
        offsetX += x;
        offsetY += y;
    }
    
    /**
     * 改变缩放
     * @param s 缩放比例
     * */
    public void zoom(float s) {
        // Values outside 0.3..3.0 (exclusive) are ignored, and the previous scale is kept.
        if (s > 0.3 && s < 3.0f) {
            scale = s;
        }
    }
    /**
     * 设置Gl
     * @param gl OpenGLES 11
     * @param config OpenGLES配置
     * */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(glBitmap != null){
           
            // Runs whenever a GL context is created, so textures are generated again for each new
            // context.
            glBitmap.loadGLTexture(gl, context);
        }
        //允许使用纹理   
        gl.glEnable(GL10.GL_TEXTURE_2D);
             //set shading model
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0xffff, 0xffff, 0xffff, 0.5f);
        gl.glClearDepthf(1.0f);
        // With LEQUAL, tiles drawn at the same depth still pass the test, and the depth buffer is
        // cleared at the start of each draw.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);
        
    }
    
    
}
