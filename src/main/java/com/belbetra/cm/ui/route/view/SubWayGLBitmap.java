/*
 * Turns a list of PNG tiles into OpenGL textures and draws them as a grid of mRow by mColumn
 * quads. loadGLTexture must run first, on the GL thread. It uploads each tile, records tile and
 * whole-picture sizes in the static SubWayLocate state, and builds the vertex and
 * texture-coordinate buffers. Each call to draw then pans through SubWayLocate.moveto using the
 * last touch delta. It places every tile from SubWayLocate.startX/startY and the current scale,
 * then asks the owning mode to hide its cover view on the UI thread.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * 类描述: 地图OpenGL图片
 * 
 */
public class SubWayGLBitmap {
    
    /** 图片坐标点缓存 */
    private FloatBuffer textureBuffer;

    /** 地图坐标点缓存 */
    private FloatBuffer vertexBuffer;
    
    /**
     * Texture names, one per tile in list order, filled by glGenTextures and indexed by tile
     * position in draw.
     */
    private int[] textures;
    
    /**
     * Tile count captured in loadGLTexture; draw loops this many times, so nothing is drawn before
     * textures are loaded.
     */
    private int size = 0;
    
    /**
     * Grid shape: draw wraps to the next row after every mColumn tiles, and the whole picture is
     * mColumn tiles wide and mRow tiles tall.
     */
    private int mRow = 2;
    
    private int mColumn = 3;
    
    /**
     * Pixel size of a decoded tile; after loading it holds the last successfully decoded tile and
     * sets both the quad size and the grid step.
     */
    private int mImgWidth = 0;
    
    private int mImgHeight = 0;
    
    private List<CldMetroMapPNGDataDB> mListPng;
    
    /**
     * Texture coordinates listed in the same vertex order as vertices, so the image's (0,0) corner
     * lands on the quad's first vertex.
     */
    private float[] texture = { // Mapping coordinates for the vertices
            0.0f, 0.0f, // top left (V2)
            0.0f, 1.0f, // bottom left (V1)
            1.0f, 0.0f, // top right (V4)
            1.0f, 1.0f // bottom right (V3)
    };
    
    /**
     * Default quad, kept only when no tile decodes; otherwise loadGLTexture overwrites it with a
     * tile-sized quad starting at the origin.
     */
    private float[] vertices = { // Vertices according to faces
            -500.0f, -320.0f, 0.0f, // V1 - bottom left
            -500.0f, 320.0f, 0.0f, // V2 - top left
            500.0f, -320.0f, 0.0f, // V3 - bottom right
            500.0f, 320.0f, 0.0f // V4 - top right
    };
    
    private CldModeR21 mModeR21;

     /**
    * Instantiates a new subway gl bitmap.
    *
    * @param listPng
    *            the png tiles
    * @param row
    *            the row count
    * @param col
    *            the column count
    * @param modeR21
    *            the owning mode
    */
    public SubWayGLBitmap(List<CldMetroMapPNGDataDB> listPng, int row, int col, CldModeR21 modeR21) {
        
        // A null list becomes an empty one, so loadGLTexture and draw see zero tiles instead of
        // failing.
        if (listPng != null) {
            mListPng = listPng;
        }else {
            mListPng = new ArrayList<CldMetroMapPNGDataDB>();
        }
        this.mRow = row;
        this.mColumn = col;
        this.mModeR21 = modeR21;
    }

     /**
     * Load gl texture.
     *
     * @param gl
     *            the gl
     * @param context
     *            the context
     */
    public void loadGLTexture(GL10 gl, Context context) {
        size = mListPng.size();
        CldLog.i("SubWayRender", "loadGLTexture:" + size);

        textures = new int[size];
        
        gl.glGenTextures(size, textures, 0);

        boolean isInit = false;
        
        for (int count = 0; count < size; count++) {
            byte[] pngData = mListPng.get(count).pngData;
            
            Bitmap bmp = null;
            if (pngData != null) {
                
                //开始创建图片
                BitmapFactory.Options opt = new BitmapFactory.Options();           
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inPurgeable = true;
                // Decodes as ARGB_8888. A PNG that fails to decode gives null, which keeps the
                // previous tile's size and skips the upload, though filters are still set on its
                // texture name.
                bmp = BitmapFactory.decodeByteArray(pngData, 0, pngData.length, opt);
                if (bmp != null) {
                    mImgWidth = bmp.getWidth();
                    mImgHeight = bmp.getHeight();
                }

                // Only the first tile with non-null data sets the layout. For example, 400x300
                // tiles in 3 columns and 2 rows on a 1080x1920 screen give a 1200x600 picture,
                // startX = -(600 - 540) = -60 and startY = -(300 - 960) = 660, which centres the
                // picture.
                if (!isInit) {
                    SubWayLocate.bitmapWidth = mImgWidth;
                    SubWayLocate.bitmapHeight = mImgHeight;
                    SubWayLocate.pictureWidth = mImgWidth * mColumn;
                    SubWayLocate.pictureHeight = mImgHeight * mRow;
                    SubWayLocate.startX = -(SubWayLocate.pictureWidth / 2 - SubWayLocate.screenWidth / 2);
                    SubWayLocate.startY = -(SubWayLocate.pictureHeight / 2 - SubWayLocate.screenHeight / 2);
                    isInit = true;
                }
                
                //绑定纹理
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[count]);

                //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                //设置放大过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                //生成纹理
                if (bmp != null) {
                    // Uploads the bitmap into the bound texture; GL keeps its own copy, so the
                    // bitmap is recycled right after.
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
                    bmp.recycle();
                }
            }
            
        }
        
        // Reshapes the quad to one tile in pixels, ordered (0,0), (0,h), (w,0), (w,h) to match the
        // texture order; a 400x300 tile spans 0..400 by 0..300.
        if (mImgWidth != 0 && mImgHeight != 0) {
            vertices[0] = 0;
            vertices[1] = 0;
            vertices[2] = 0;
            vertices[3] = 0;
            vertices[4] = mImgHeight;
            vertices[5] = 0;
            vertices[6] = mImgWidth;
            vertices[7] = 0;
            vertices[8] = 0;
            vertices[9] = mImgWidth;
            vertices[10] = mImgHeight;
            vertices[11] = 0;
        }
        
        // GL reads vertex data from native memory, so both buffers are direct, in native byte
        // order, 4 bytes per float, and rewound to position 0 before use.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

         ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(texture.length * 4);
         byteBuffer2.order(ByteOrder.nativeOrder());

         textureBuffer = byteBuffer2.asFloatBuffer();
         textureBuffer.put(texture);
         textureBuffer.position(0);
    }

     /**
     * 绘制图像
     * @param gl 绘制句柄
     * */
    public void draw(GL10 gl, float offsetX, float offsetY, float scale) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // moveto gets the screen centre plus the last touch delta and subtracts the centre again,
        // so when panning, startX/startY shift by touchX - oldTouchX before clamping; a 20px drag
        // right moves the grid 20px right.
        SubWayLocate.moveto((int) (SubWayLocate.screenWidth / 2 + SubWayLocate.touchX - SubWayLocate.oldTouchX), (int) (SubWayLocate.screenHeight / 2 + SubWayLocate.touchY - SubWayLocate.oldTouchY));
        int count = 0;
        int row = 0;
        for (int i = 0; i < size; ++i) {

            // The identity is reset per tile so translations don't pile up. Tile i sits at column
            // i % mColumn, and the row grows every mColumn tiles. With 3 columns, tile 4 is column
            // 1, row 1, offset by one scaled tile width and one scaled tile height.
            gl.glLoadIdentity();
            gl.glTranslatef(SubWayLocate.startX + i % mColumn * mImgWidth * SubWayLocate.getCurrentScale(),
                    SubWayLocate.startY + row * mImgHeight * SubWayLocate.getCurrentScale(), -1.0f);
            // Scaling after translating keeps the offset in screen pixels while the tile-sized
            // quad grows or shrinks.
            gl.glScalef(SubWayLocate.getCurrentScale(), SubWayLocate.getCurrentScale(), 1);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[count]);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glFrontFace(GL10.GL_CW);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            // Four vertices drawn as a triangle strip make the tile from two triangles.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            count++;
            if (count % mColumn == 0) {
                row++;
            }
        }
        
        gl.glTranslatef(0f, 0f, -1.0f);

        // draw runs on the GL thread, so hiding the cover view is posted to the UI thread; this
        // happens after every frame.
        mModeR21.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mModeR21.hideCoverView();
            }
        });

    }
}
