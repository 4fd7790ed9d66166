/*
 * Static helpers that create, copy, delete, move, zip and unzip files on the local file system.
 * Most return 0 on success and -1 on a null argument or any failure, and print exceptions instead
 * of throwing them. compressFile opens a deflating zip stream at best compression, works out a
 * path prefix from the source path, and hands both to zipFile. zipFile recurses through folders
 * and names each entry by the file path with that prefix removed. unCompressFile reads the entries
 * back one by one, checks that each resolved path stays inside the target folder, and recreates
 * the folders and files.
 */
package com.cynolor.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class KldFile {

    //创建文件
    public static int createNewFile(String srcPath){
        int ret = -1;
        if (srcPath == null){
            return ret;
        }
        try{
            File file = new File( srcPath );
            // The old file is deleted first because File.createNewFile returns false when the file
            // already exists, which would report failure here.
            if( ( file.exists( ) ) && (!file.delete( ) ) ){
                ret = -1;
            }
            else if( !file.createNewFile( ) ){
                ret = -1;
            }else{
                ret = 0;
            }
        }catch(Exception e){
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    //拷贝文件
    public static int copyFile( String srcPath, String dstPath, boolean rewrite )
    {
        int ret = -1;
        if( ( srcPath == null ) || ( dstPath == null ) )
        {
            return ret;
        }
        try
        {
            File file = new File( srcPath );
            if( !file.exists( ) )
            {
                return -1;
            }
            File dstfile = new File( dstPath );
            if( dstfile.exists( ) )
            {
                if( rewrite == true )
                {
                    return -1;
                }
            }
            // An existing destination is removed so that the createNewFile call below can return
            // true; otherwise nothing would be copied and -1 returned.
            if( ( dstfile.exists() ) && (!dstfile.delete( ) ) )
            {
                return -1;
            }
            // If createNewFile returns false, ret stays -1 and no bytes are copied.
            if( dstfile.createNewFile( ) )
            {
                FileInputStream fisu = new FileInputStream( file );
                FileOutputStream fosu = new FileOutputStream( dstfile );
                int nreadlength = -1;
                byte readbuff[] = new byte[512];
                while( ( nreadlength = fisu.read( readbuff ) ) != -1 )
                {
                    fosu.write( readbuff, 0, nreadlength );
                }
                fosu.flush( );
                fosu.close( );
                fisu.close( );
                ret = 0;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            ret = -1;
        }
        return ret;
    }

    //删除文件
    public static int deleteFile( String strPath )
    {
        int ret = -1;
        if( strPath == null )
        {
            return ret;
        }
        File file = new File( strPath );
        if( ( file.exists( ) ) && (!file.delete( ) ) )
        {
            ret = -1;
        }
        else
        {
            ret = 0;
        }
        return ret;
    }

    //移动文件
    public static int moveFile( String srcPath, String dstPath )
    {
        int ret = -1;
        if( ( srcPath == null ) || ( dstPath == null ) )
        {
            return ret;
        }
        File file = new File( srcPath );
        if( !file.exists( ) )
        {
            return -1;
        }
        File dstfile = new File( dstPath );
        if( !file.renameTo( dstfile ) )
        {
            ret = -1;
        }
        else
        {
            ret = 0;
        }
        return ret;
    }

    /**
     * A null path is treated as not existing.
     */
    public static boolean fileExist( String strPath )
    {
        if( strPath == null )
        {
            return false;
        }
        File fileu = new File( strPath );
        return fileu.exists( );
    }

    /**
     * Creates a folder with mkdir, which makes only the last path element, so nothing is created
     * when a parent is missing, and the caller gets no result either way.
     */
    public static void fileExistCreate( String strPath )
    {
        if( strPath == null )
        {
            return;
        }
        File file = new File( strPath );
        if( !file.exists( ) )
        {
            file.mkdir( );
        }
    }

    //压缩文件
    public static int compressFile( String srcPath, String dstPath )
    {
        int ret = -1;
        if( ( srcPath == null ) || ( dstPath == null ) )
        {
            return ret;
        }
        try
        {
            File srcfile = new File( srcPath );
            if( !srcfile.exists( ) )
            {
                return -1;
            }
            File dstfile = new File( dstPath );
            if( !dstfile.exists( ) )
            {
                if( !dstfile.createNewFile( ) )
                {
                    return -1;
                }
            }
            // FileOutputStream truncates the file it opens, so any old archive at dstPath is
            // overwritten.
            FileOutputStream fou = new FileOutputStream( dstPath );
            CheckedOutputStream cos = new CheckedOutputStream( fou, new CRC32( ) );
            ZipOutputStream zos = new ZipOutputStream( cos );
            zos.setMethod( ZipOutputStream.DEFLATED );
            zos.setLevel( Deflater.BEST_COMPRESSION );
            // The buffered stream sits on top of the zip stream, so zipFile must flush it after
            // each file and before the next putNextEntry, or buffered bytes would land in the
            // wrong entry.
            BufferedOutputStream bos = new BufferedOutputStream( zos );
            //判断目录
            String srcFilePath = (srcPath.indexOf("\\") != (-1) ? srcPath.replace("\\", "/") : srcPath);
            String strPrefix = null;
            File srcfileu = new File( srcPath );
            if(srcfileu.isDirectory()){
                strPrefix = srcFilePath.replaceAll("/$", "");
                strPrefix = strPrefix + "/";
            }else {
                // For a file, the prefix is everything up to and including the last slash; a path
                // with no slash gives "".
                strPrefix = srcFilePath.substring(0, srcFilePath.lastIndexOf("/") + 1);
            }
            // Drops the last element from the prefix unless its first slash is its final
            // character, so "/sdcard/data/logs/" becomes "/sdcard/data/" and entries start with
            // "logs/", while the file "/sdcard/data/a.txt" gets the prefix "/sdcard/" and the
            // entry "data/a.txt".
            strPrefix = (strPrefix.indexOf("/") != (strPrefix.length()-1) ? strPrefix.replaceAll("[^/]+/$", "") : strPrefix);
            ret = zipFile(zos, bos, srcPath, strPrefix);
            // Closing the buffered stream flushes it and closes the zip stream beneath it, which
            // finishes the archive.
            bos.close();
            zos.close();
            if(ret == 0){
                ret = 0;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            ret = -1;
        }
        return ret;
    }

    /**
     * Adds one path to the open zip. A folder becomes an entry ending in "/", followed by its
     * children in the order File.list returns them, and a file becomes an entry holding its bytes.
     * The first non-zero result from a child stops the walk and is passed back up.
     */
    private static int zipFile(ZipOutputStream zos, BufferedOutputStream bos, String strPath, String strPrefix){
        int ret = -1;
        if(zos == null || bos == null || strPath == null || strPrefix == null){
            return ret;
        }
        int nReadLen = -1;
        byte[] readByte = new byte[512];
        try{
            String strFilePath = (strPath.indexOf("\\") != (-1) ? strPath.replace("\\", "/") : strPath);
            // Doubled slashes are collapsed so the prefix, which is built from single-slash paths,
            // still matches child paths joined with a separator after a source path that already
            // ended in one.
            strFilePath = (strFilePath.indexOf("//") != (-1) ? strFilePath.replaceAll("//", "/") : strFilePath);
            File sourceFile = new File(strPath);
            String strElement = null;
            if(sourceFile.isDirectory()){
                strFilePath = strFilePath.replaceAll("/$", "");
                strFilePath = strFilePath + "/";
            }
            // strPrefix is removed as literal text.
            strElement = strFilePath.replace(strPrefix, "");
            // Example: "/sdcard/data/logs/x.txt" with the prefix "/sdcard/data/" gives
            // "logs/x.txt". String.replace removes every occurrence of the prefix, not only a
            // leading one. The trailing slash is trimmed here and put back below only for folders.
            strElement = strElement.replaceAll("/$", "");
            if(sourceFile.isDirectory()){
                strElement = strElement + "/";
                ZipEntry ze = new ZipEntry(strElement);
                zos.putNextEntry(ze);
                String[] strFileList = sourceFile.list();
                String strChildPath = null;
                for(int i = 0; i < strFileList.length; i++){
                    // The child path is built from the unnormalized strPath, and the recursive
                    // call normalizes it at its top.
                    strChildPath = strPath + File.separator + strFileList[i];
                    ret = zipFile(zos, bos, strChildPath, strPrefix);
                    if(ret != 0){
                        return ret;
                    }
                }
            }else{
                System.out.println("zip File: " + sourceFile);
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
                ZipEntry ze = new ZipEntry(strElement);
                zos.putNextEntry(ze);
                while((nReadLen = bis.read(readByte)) != (-1)){
                    // Bytes pass through the buffered stream into the current zip entry; the flush
                    // after the loop pushes them into this entry before another entry is started.
                    bos.write(readByte, 0, nReadLen);
                }
                bos.flush();
                bis.close();
            }
            ret = 0;
        }catch(Exception e){
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    //解压缩文件
    public static int unCompressFile( String srcPath, String dstPath )
    {
        int ret = -1;
        if( ( srcPath == null ) || ( dstPath == null ) )
        {
            return ret;
        }
        ZipInputStream zis = null;
        try
        {
            int nReadLen = -1;
            byte byteArray[] = new byte[512];
            File file = new File( srcPath );
            if( !file.exists( ) )
            {
                return -1;
            }
            File dstfile = new File( dstPath );
            if( !dstfile.exists( ) )
            {
                if( !dstfile.mkdir( ) )
                {
                    return -1;
                }
            }
            // The trailing separator makes the prefix check match whole folder names, so
            // "/data/out/" is not a prefix of "/data/outside/x".
            String strBasePath = dstfile.getCanonicalPath( ) + File.separator;
            zis = new ZipInputStream( new FileInputStream( srcPath ) );
            ZipEntry zEntry = null;
            String strEntryName = null;
            String strTemp = null;
            while( ( zEntry = zis.getNextEntry( ) ) != null )
            {
                strEntryName = zEntry.getName( );
                strTemp = dstPath + File.separator + strEntryName;
                File tempFile = new File( strTemp );
                // The canonical path resolves ".." in entry names, so the entry "../x" under
                // "/data/out" becomes "/data/x". That fails the check and ends extraction with -1,
                // leaving any earlier entries already written.
                if( !tempFile.getCanonicalPath( ).startsWith( strBasePath ) )
                {
                    return -1;
                }
                if( !zEntry.isDirectory( ) )
                {
                    if( tempFile.exists( ) && !tempFile.delete( ) )
                    {
                        return -1;
                    }
                    // A missing parent folder is created first, so folder entries are optional.
                    tempFile.getParentFile( ).mkdirs( );
                    if( !tempFile.createNewFile( ) )
                    {
                        return -1;
                    }
                    FileOutputStream fos = new FileOutputStream( tempFile );
                    // zis.read returns -1 at the end of the current entry rather than the archive,
                    // so each file receives only its own bytes.
                    while( ( nReadLen = zis.read( byteArray ) ) != -1 )
                    {
                        fos.write( byteArray, 0, nReadLen );
                    }
                    fos.close( );
                }
                else
                {
                    // A folder that already exists is reused and missing parents are created.
                    if( !tempFile.isDirectory( ) && !tempFile.mkdirs( ) )
                    {
                        return -1;
                    }
                }
            }
            ret = 0;
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            ret = -1;
        }
        finally
        {
            // The zip stream is closed here even when a check above returned -1 early.
            if( zis != null )
            {
                try
                {
                    zis.close( );
                }
                catch( Exception e )
                {
                    e.printStackTrace( );
                }
            }
        }
        return ret;
    }
}
