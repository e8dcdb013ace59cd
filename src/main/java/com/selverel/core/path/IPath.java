package com.selverel.core.path;

/**
 * 路径接口
 *
 */
public interface IPath {

    /**
     * 存储根目录
     *
     * @return
     */
    String getRootPath();

    /**
     * sd根目录
     *
     * @return
     */
    String getSDRootPath();

    /**
     * 缓存目录
     *
     * @return
     */
    String getCachePath();

    /**
     * 系统目录
     *
     * @return
     */
    String getSystemPath();

    /**
     * 日志目录
     *
     * @return
     */
    String getLogPath();

    /**
     * 下载目录
     *
     * @return
     */
    String getDownPath();

    /**
     * 应用程序目录
     *
     * @return
     */
    String getAppPath();


    /**
     * 导入目录
     *
     * @return
     */
    String getImportPath();

    /**
     * 导出目录
     *
     * @return
     */
    String getExportPath();
}
