package cn.daltara.office.service;

import cn.daltara.download.DownloadService;

/**
 * 设置页的版本更新下载（extra "url"），与DownloadService做同一件事
 */
public class UpdateService extends DownloadService {
}
