/*
 * Classifies local files by name suffix to pick list icons and to decide how to open them, deletes
 * files or whole directory trees, and uploads files from a local preview cache to UpYun storage.
 * openFile sends archives to UploadManager for extraction into a sibling directory and then opens
 * that directory in FileListActivity. It sends images to PhotoViewActivity and everything else to
 * the QbSdk file reader. Extraction progress and outcome reach the caller through
 * FileOpenListener, and a static flag readable through isExtracting records whether an extraction
 * is running. uploadFile builds both the local source path and the remote save key from one
 * normalized directory string, and reports through UploadListener.
 */
package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.os.Environment;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.ui.FileListActivity;
import cn.aldenix.nsfwptapp.ui.PhotoViewActivity;
import cn.aldenix.nsfwptapp.util.transfer.TransferCallback;
import cn.aldenix.nsfwptapp.util.transfer.UploadManager;

import com.tencent.smtt.sdk.QbSdk;
import com.upyun.library.common.UpConfig;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    /**
     * Extensions are stored without the dot and are compared as plain, case-sensitive suffixes, so
     * "A.PDF" matches none of them.
     */
    public static  final  String DOC_EXT = "doc";
    public static  final  String DOCX_EXT = "docx";
    public static  final  String XLS_EXT = "xls";
    public static  final  String XLSX_EXT = "xlsx";
    public static  final  String PPT_EXT = "ppt";
    public static  final  String PPTX_EXT = "pptx";
    public static  final  String TXT_EXT = "txt";
    public static  final  String PDF_EXT = "pdf";
    public static  final  String JPG_EXT = "jpg";
    public static  final  String JPEG_EXT = "jpeg";
    public static  final  String PNG_EXT = "png";
    public static  final  String ZIP_EXT = "zip";
    public static  final  String RAR_EXT = "rar";

    /**
     * Both values are used only by uploadFile: the form key is passed as it is, and the password
     * is first hashed with UpYunUtils.md5.
     */
    static  final String UPYUN_PASSWORD = "YOUR_UPYUN_PASSWORD";
    static final String UPYUN_FORM_KEY = "YOUR_UPYUN_FORM_API_KEY";

    /**
     * 获取文件图标
     * @param path
     * @return ResId
     */
    public static int getFileIcon(String path) {
        // Branches are tested in order and the first match wins. "docx" needs its own test because
        // it does not end with "doc". A null path throws inside the try, which maps it to the
        // unknown icon.
        try {
            if(path.endsWith(DOC_EXT) || path.endsWith(DOCX_EXT)) {
                return R.drawable.icon_f_word;
            } else if(path.endsWith(XLS_EXT) || path.endsWith(XLSX_EXT)) {
                return R.drawable.icon_f_excel;
            } else if(path.endsWith(PPT_EXT) || path.endsWith(PPTX_EXT)) {
                return R.drawable.icon_f_ppt;
            } else if(path.endsWith(PDF_EXT)) {
                return R.drawable.icon_f_pdf;
            } else if(path.endsWith(TXT_EXT)) {
                return R.drawable.icon_f_txt;
            } else if(path.endsWith(JPG_EXT) || path.endsWith(JPEG_EXT) || path.endsWith(PNG_EXT)) {
                return R.drawable.icon_f_img;
            } else if(path.endsWith(ZIP_EXT) || path.endsWith(RAR_EXT)) {
                return R.drawable.icon_f_zip;
            } else {
                return R.drawable.icon_f_unknown;
            }
        }catch (Exception e) {
            return R.drawable.icon_f_unknown;
        }
    }

    /**
     * 获取小文件图标
     * @param path
     * @return ResId
     */
    public static int  getFileSmallIcon(String path) {
        // Same suffix order as getFileIcon but with the small icon set, so a new type has to be
        // added to both methods to keep large and small icons consistent.
        try {
            if(path.endsWith(DOC_EXT) || path.endsWith(DOCX_EXT)) {
                return R.drawable.icon_fs_word;
            } else if(path.endsWith(XLS_EXT) || path.endsWith(XLSX_EXT)) {
                return R.drawable.icon_fs_excel;
            } else if(path.endsWith(PPT_EXT)||path.endsWith(PPTX_EXT)) {
                return R.drawable.icon_fs_ppt;
            } else if(path.endsWith(PDF_EXT)) {
                return R.drawable.icon_fs_pdf;
            } else if(path.endsWith(TXT_EXT)) {
                return R.drawable.icon_fs_txt;
            } else if(path.endsWith(JPG_EXT) || path.endsWith(JPEG_EXT) || path.endsWith(PNG_EXT)) {
                return R.drawable.icon_fs_img;
            } else if(path.endsWith(ZIP_EXT) || path.endsWith(RAR_EXT)) {
                return R.drawable.icon_fs_zip;
            } else {
                return R.drawable.icon_fs_unknown;
            }
        } catch (Exception e) {
            return R.drawable.icon_fs_unknown;
        }
    }

    /**
     * 根据后缀名判断是否是压缩包
     * @param path
     * @return
     */
    public static boolean isArchive(String path) {
        // Unlike the icon methods this has no try block, so a null path throws a
        // NullPointerException to the caller.
        if(path.endsWith(ZIP_EXT) || path.endsWith(RAR_EXT)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据后缀名判断是否是图片文件
     * @param path
     * @return
     */
    public static boolean isImage(String path) {
        if( path.endsWith(JPG_EXT) || path.endsWith(JPEG_EXT) || path.endsWith(PNG_EXT) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * item is only used to classify the file (and is passed on to the photo viewer), while
     * filePath is the location that is actually extracted or opened.
     */
    public static void openFile(final Context context, String item, String filePath, final FileOpenListener listener) {
        if(FileUtil.isArchive(item)) {
            int dotIndex = filePath.lastIndexOf(".");
            // Example: "/sdcard/x/a.zip" gives "/sdcard/x/a/"; only the last suffix is replaced.
            // filePath must contain a dot, otherwise substring(0, -1) throws.
            final String extractPath = filePath.substring(0, dotIndex) + File.separator;

            //压缩包：处理到去掉后缀的同名目录后打开该目录
            UploadManager.getInstance().extract(context, filePath, extractPath, new TransferCallback() {
                @Override
                public void onStart() {
                    // extracting is one static flag for all calls. It is set here and cleared on
                    // finish or on error, and isExtracting reports it.
                    extracting = true;

                    // The listener is optional; every callback checks it before forwarding.
                    if(listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onProgress(int position, int total) {
                    // Divides as float before scaling so small ratios are not lost to integer
                    // division. Example: position 3 of total 8 gives 0.375 × 100 = 37.5, truncated
                    // to 37.
                    int progress = (int)  ((float)position/ total * 100);

                    if(listener != null) {
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onFinish() {
                    // The flag is cleared before the directory listing opens. The extracted folder
                    // is shown first and only then is the listener told the task finished.
                    extracting = false;

                    FileListActivity.start(context, extractPath);

                    if(listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure the flag is cleared, the listener gets the error text, and the
                    // same text is shown as a toast.
                    extracting = false;

                    if(listener != null) {
                        listener.onError(error);
                    }
                    ToastUtils.show(context, error);
                }
            });
        } else if (FileUtil.isImage(item)) {
            // Images open in the photo viewer, which receives both the display name and the path.
            PhotoViewActivity.start(context, item, filePath);
        } else{
            // Documents, text files and any unrecognized suffix go to the QbSdk file reader with
            // no extra parameters and no callback.
            QbSdk.openFileReader(context, filePath, null, null);
        }
    }

    private  static  boolean extracting = false;

    public  static  boolean isExtracting() {
        return  extracting;
    }

    /**
     * 删除文件
     * @param path
     * @return 删除成功返回true 否则false
     */
    public static boolean deleteFile(String path){
        File  file = new File(path);
        // isFile already implies the path exists. A missing path or a directory returns false
        // without throwing; otherwise the result of File.delete is returned.
        if(file.isFile() && file.exists()){
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件夹
     * @param path
     * @return 删除成功返回true 否则false
     */
    public static boolean deleteDirectory(String path){
        if(!path.endsWith(File.separator)){
            path = path+File.separator;
        }

        File dirFile = new File(path);
        // A missing path or a plain file returns false, so deletePath must route files to
        // deleteFile instead.
        if(!dirFile.exists() || !dirFile.isDirectory()){
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory cannot be read, which is reported as a failed
        // delete.
        if (files == null) {
            return false;
        }

        // Deletes depth first and stops at the first failure, leaving later entries and this
        // directory in place. Example: for dir/a.txt and dir/sub/b.txt it deletes a.txt, then
        // b.txt and sub through recursion, and finally dir, which must be empty by then.
        for(int i = 0; i<files.length ; i++){
            if(files[i].isFile()){
                flag = deleteFile(files[i].getAbsolutePath());
                if(!flag) break;
            }else{
                flag = deleteDirectory(files[i].getAbsolutePath());
                if(!flag) break;
            }
        }
        if(!flag) return false;

        //删除当前目录
        return dirFile.delete();
    }

    /**
     * 删除文件夹或者文件
     * @param path
     * @return 删除成功返回true 否则false
     */
    public static boolean deletePath(String path) {

        // A missing path returns false. Otherwise it dispatches on type, since each helper rejects
        // the other kind.
        File file = new File(path);
        if(!file.exists()) return false;

        if(file.isFile()){
            return deleteFile(path);
        }else{
            return deleteDirectory(path);
        }
    }


    /**
     * 文件云上传接口
     * @param fileUrl     文件名
     * @param upyunPath   要上传到upyun的目录路径
     * @param listener
     */
    public static void uploadFile(final  String fileUrl, final String upyunPath, final UploadListener listener) {
        // Normalizes the remote directory to start and end with a separator. Example: "docs"
        // becomes "/docs/", "/docs/" stays as it is, and "" becomes "/" because the added leading
        // slash is also the last character.
        String fullUpyunPath = upyunPath;

        if(fullUpyunPath.indexOf(File.separator) != 0) {
            fullUpyunPath = File.separator + upyunPath;
        }

        if(fullUpyunPath.lastIndexOf(File.separator) != fullUpyunPath.length() - 1) {
            fullUpyunPath += File.separator;
        }

        // The local source mirrors the remote layout. Example: fileUrl "a.pdf" with upyunPath
        // "docs" reads <external storage>/SQTDownload/.filepreview_n/docs/a.pdf.
        String file_path = Environment.getExternalStorageDirectory() + File.separator + "SQTDownload"
                + File.separator + ".filepreview_n" + fullUpyunPath + fileUrl;

        final File upload_file = new File(file_path);

        // Code 402 means there is nothing to upload. The method returns before any upload
        // configuration is touched.
        if(!upload_file.exists() || upload_file.isDirectory()) {
            listener.onResult(402, null, null,"上传指定文件不存在");
            return;
        }

        //初始化上传配置
        UpConfig.BUCKET = "example-bucket";

        // save-key is the remote object path, the same relative path used for the local file, e.g.
        // "/docs/a.pdf".
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        //上传保存的路径
        paramsMap.put("save-key", fullUpyunPath + fileUrl);

        // Starts a form upload that reports completion and byte progress through the two listeners
        // below.
        UploadEngine.getInstance().formUpload(upload_file, paramsMap, UPYUN_FORM_KEY, UpYunUtils.md5(UPYUN_PASSWORD),
                new UpCompleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, String result) {
                        if(listener != null) {
                            // Progress 100 is always sent first, even when the upload then reports
                            // failure.
                            listener.onProgress(fileUrl, 100);
                        }
                        if(isSuccess){
                            try {
                                // The response JSON's "url" field is a path; prefixing the bucket
                                // host turns it into the full address passed to onResult with code
                                // 200 and the original fileUrl as title.
                                JSONObject jo = new JSONObject(result);
                                final String url = jo.getString("url");
                                //上传成功
                                if(listener != null) {
                                    String lastUrl = "http://example-bucket.example" + url;
                                    Logger.debug(lastUrl);
                                    listener.onResult(200, fileUrl, lastUrl, null);
                                }
                            } catch (JSONException e) {
                                listener.onResult(400, null, null, "上传过程中断");
                            }
                        }else {
                            // A failed upload and an unreadable response both give code 400 with
                            // the same message, so callers cannot tell them apart.
                            listener.onResult(400, null, null, "上传过程中断");
                        }
                    }
                }, new UpProgressListener() {
                    @Override
                    public void onRequestProgress(long current, final long totalLength) {
                        // Example: 500 of 1000 bytes gives 50, while 990 of 1000 gives 99 and is
                        // dropped below.
                        int progress = (int) ((float) current / totalLength * 100);

                        // Values of 99 and above are held back so that the final 100 comes only
                        // from onComplete.
                        if (progress >= 99) {
                            return;
                        }

                        listener.onProgress(fileUrl, progress);
                    }
                });
    }

    /**
     * Progress arrives as a percentage already computed from the extraction position and total.
     */
    public interface FileOpenListener {
        public void onStart();
        public void onProgress(int progress);
        public void onFinish();
        public void onError(String error);
    }

    /**
     * 文件上传结果回调接口
     */
    public interface UploadListener {
        /**
         * title is the fileUrl passed to uploadFile, and progress is a percentage.
         */
        public void onProgress(String title, int progress);
        /**
         * code is 200 on success, 400 on upload or parse failure and 402 for a missing local file.
         * On success upyun_url holds the full address; on failure title and upyun_url are null and
         * result holds the error text.
         */
        public void onResult(int code, String title, String upyun_url, String result);
    }
}
