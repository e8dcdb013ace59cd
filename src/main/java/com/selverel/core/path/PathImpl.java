/*
 * Resolves and caches the app's storage folders. getRootPath and getSDRootPath each pick a base
 * once: external storage when it is mounted, otherwise the app's internal files directory. They
 * store it in a field. Each other getter appends its own folder name to one of those bases, asks
 * FileUtil to create the folder and stores the path, so later calls return it without touching the
 * disk. Cache, system, logs, download and app folders sit under the package-named root, while
 * import and export folders sit directly under the storage root.
 */
package com.selverel.core.path;

import android.content.Context;
import android.os.Environment;

import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.core.log.SLog;
import com.selverel.core.util.FileUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 系统文件存储
 *
 */
public class PathImpl implements IPath {

    /**
     * 缓存文件夹
     */
    private static final String PATH_CACHE = "cache";

    /**
     * 系统文件夹
     */
    private static final String PATH_SYSTEM = "system";

    /**
     * 下载文件夹
     */
    private static final String PATH_DOWNLOAD = "download";

    /**
     * 日志文件夹
     */
    private static final String PATH_LOGS = "logs";

    /**
     * 应用目录
     */
    private static final String PATH_APP = "app";

    /**
     * 导入
     */
    private static final String PATH_IMPORT = "pd" + File.separator + "new";

    /**
     * 导出
     */
    private static final String PATH_EXPORT = "pd" + File.separator + "export";

    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * SDRoot目录
     */
    private String mSDRootPath = "";

    /**
     * 临时根目录
     */
    private String mRootPath = "";


    /**
     * 临时缓存路径
     */
    private String mCachePath = "";

    /**
     * 日志路径
     */
    private String mLogsPath = "";


    /**
     * 系统路径
     */
    private String mSystemPath = "";

    /**
     * 下载路径
     */
    private String mDownLoadPath = "";


    /**
     * 应用程序目录
     */
    private String mAppPath = "";


    /**
     * 数据导入文件夹
     */
    private String mImportPath = "";


    /**
     * 数据导出文件夹
     */
    private String mExportPath = "";


    /**
     * The context serves the internal-storage fallback; with a null context both base getters
     * return an empty string and store nothing.
     */
    public PathImpl(Context pContext) {
        mContext = pContext;
    }

    /**
     * 创建文件夹
     *
     * @param path 全路径
     */
    private void createPath(String path) {
        // The getters store their path right after this call, so each folder is created at most
        // once per PathImpl instance.
        FileUtil.makeDir(path);
    }


    /**
     * 获取 根目录
     *
     * @return
     */
    public String getRootPath() {
        String tempPath = "";

        // An empty field means not yet resolved, so the storage check runs once and later calls
        // reuse the stored base.
        if (StringUtils.isNotEmpty(mRootPath)) {
            tempPath = mRootPath;
        } else {
            if (mContext == null) {
                return "";
            }

            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);

            // Falls back to the app's internal files directory when external storage is not
            // mounted.
            if (!sdCardExist) {
                mRootPath = mContext.getFilesDir().getAbsolutePath();
            } else {
                // Names the folder after the package, read from the application singleton rather
                // than mContext, giving <external storage>/<package>.
                String pk = HuibaoApplication.getInstance().getPackageName();
                mRootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + pk;
            }
            tempPath = mRootPath;
        }

        return tempPath;
    }

    /**
     * 获取应用临时缓存路径
     *
     * @return
     */
    public String getCachePath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mCachePath)) {
            tempPath = mCachePath;
        } else {
            // The result keeps a trailing separator, so root R gives R/cache/. If getRootPath
            // returned an empty string, this becomes /cache/ and is stored, so the root is not
            // looked up again.
            mCachePath = getRootPath() + File.separator + PATH_CACHE
                    + File.separator;
            createPath(mCachePath);
            tempPath = mCachePath;
        }

        return tempPath;
    }

    /**
     * 系统目录
     *
     * @return
     */
    public String getSystemPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mSystemPath)) {
            tempPath = mSystemPath;
        } else {
            mSystemPath = getRootPath() + File.separator + PATH_SYSTEM
                    + File.separator;
            createPath(mSystemPath);
            tempPath = mSystemPath;
        }

        return tempPath;
    }

    /**
     * 日志路径
     *
     * @return
     */
    public String getLogPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mLogsPath)) {
            tempPath = mLogsPath;
        } else {
            mLogsPath = getRootPath() + File.separator + PATH_LOGS
                    + File.separator;
            createPath(mLogsPath);
            tempPath = mLogsPath;
        }

        return tempPath;
    }

    /**
     * 下载路径
     *
     * @return
     */
    public String getDownPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mDownLoadPath)) {
            tempPath = mDownLoadPath;
        } else {
            mDownLoadPath = getRootPath() + File.separator + PATH_DOWNLOAD
                    + File.separator;
            createPath(mDownLoadPath);
            tempPath = mDownLoadPath;
        }

        return tempPath;
    }

    /**
     * 应用程序的文件存储地址
     *
     * @return
     */
    public String getAppPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mAppPath)) {
            tempPath = mAppPath;
        } else {
            mAppPath = getRootPath() + File.separator + PATH_APP
                    + File.separator;
            createPath(mAppPath);
            tempPath = mAppPath;
        }

        return tempPath;
    }

    /**
     * SD根目录 地址
     *
     * @return
     */
    public String getSDRootPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mSDRootPath)) {
            tempPath = mSDRootPath;
        } else {
            if (mContext == null) {
                return "";
            }

            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);

            if (!sdCardExist) {
                mSDRootPath = mContext.getFilesDir().getAbsolutePath();
                SLog.Console("### nosdcard " + mSDRootPath);
            } else {
                // Keeps a trailing separator, unlike getRootPath, and adds no package folder.
                mSDRootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator;
                SLog.Console("### sdcard " + mSDRootPath);
            }
            tempPath = mSDRootPath;
        }

        return tempPath;
    }

    /**
     * 导入文件夹地址
     */
    @Override
    public String getImportPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mImportPath)) {
            tempPath = mImportPath;
        } else {
            // Builds on the storage root, not the package root. With mounted storage, base E/
            // already ends in a separator, so this yields E//pd/new/.
            mImportPath = getSDRootPath() + File.separator + PATH_IMPORT
                    + File.separator;
            createPath(mImportPath);
            tempPath = mImportPath;
        }

        return tempPath;
    }

    /**
     * 导出文件夹地址
     */
    @Override
    public String getExportPath() {
        String tempPath = "";

        if (StringUtils.isNotEmpty(mExportPath)) {
            tempPath = mExportPath;
        } else {
            // Same layout as the import folder, under pd/export instead of pd/new.
            mExportPath = getSDRootPath() + File.separator + PATH_EXPORT
                    + File.separator;
            createPath(mExportPath);
            tempPath = mExportPath;
        }

        return tempPath;
    }


}
