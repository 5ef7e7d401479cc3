/*
 * Runs a file search and stores the results in the local database. doWork asks requestPage for
 * pages of 50 starting at start and appends each page to one list. It stops once at least 50
 * results have accumulated, the server reports no more, or a request yields nothing. The finally
 * block always stores the collected results and records the keyword as search history, including
 * when an error occurs. After that the receiver gets the count, the next page start, the search
 * type and the hasMore flag from the last response, or code 2.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.SearchFile;
import com.baidu.cloudenterprise.cloudfile.api.model.SearchFileResponse;
import com.baidu.cloudenterprise.cloudfile.model.ViewModes;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDaoFactory;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * <p>
 * 搜索文件或目录
 */
public class SearchTask extends AbstractCloudJob {

    private String dirPath;

    /**
     * Offset for the next request. It grows by 50 for each extra page fetched inside doWork.
     */
    private int start;

    /**
     * Sent with every page request. A non-empty searchType from the server replaces it before the
     * next page is fetched.
     */
    private String searchType;

    private boolean hasMore;

    /**
     * Sent to the server. It also picks the DAO: createDaoByShareFlag gets true only when category
     * equals ViewModes.LIST.
     */
    private int category;

    private int flags;

    /**
     * 构造函数，初始化搜索关键字和查询位置
     * 
     * @param apiParams
     *            api参数
     * @param dirPath
     *            搜索关键字
     * @param start
     *            查询位置
     */
    public SearchTask(ApiParams apiParams, String dirPath, int start, int category,
            String searchType, int flags) {
        super(apiParams);
        this.dirPath = dirPath;
        this.start = start;
        this.category = category;
        this.searchType = searchType;
        this.flags = flags;
    }

    @Override
    protected void doWork() throws JSONException {
        ArrayList<SearchFile> searchFiles = new ArrayList<SearchFile>();
        hasMore = false;
        // Captured before the loop moves start, so the flag reflects the offset the caller asked
        // for, not the last page fetched.
        boolean isFirstPage = false;
        if (start == 0) {
            isFirstPage = true;
        }

        SearchFileResponse searchFileRsp = null;

        try {
            // The loop ends when requestPage returns null or a response has no result list. In
            // that case searchFileRsp keeps the failing value for the check after the finally
            // block.
            while ((searchFileRsp = requestPage()) != null
                    && searchFileRsp.getSearchResult() != null) {

                searchFiles.addAll(searchFileRsp.getSearchResult());

                // Example: a first page of 20 results with hasMore set continues, and start goes
                // from 0 to 50. A second page of 50 brings the total to 70 and stops the loop. The
                // accumulated list can therefore exceed 50.
                if (searchFiles.size() >= 50
                        || (!searchFileRsp.isHasMore())) {
                    break;
                }
                if (!TextUtils.isEmpty(searchFileRsp.searchType)) {
                    searchType = searchFileRsp.searchType;
                }
                // start advances only when another page will be requested. After the loop it holds
                // the offset of the last page fetched.
                start = start + 50;
            }
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        } finally {
            // Runs on success and on both caught errors. Pages that arrived before a failure are
            // still inserted, and the keyword is always saved as history.
            CloudFileDaoFactory.createDaoByShareFlag(bduss, category == ViewModes.LIST)
                    .insertSearchFiles(context, searchFiles, isFirstPage);
            new CloudFileDao(bduss).insertSearchHistory(context, dirPath);
        }

        // Only the last response decides the outcome. If a later page request returns null after
        // earlier pages succeeded, code 2 is sent even though those pages were already stored.
        if (searchFileRsp != null && searchFileRsp.getSearchResult() != null) {
            Bundle resultData = new Bundle();
            resultData.putInt("com.baidu.cloudenterprise.RESULT", searchFiles.size());
            // Next offset after the last page fetched. For example, start 0 with one page gives
            // 50, and two pages give 100.
            resultData.putInt("com.baidu.cloudenterprise.extra.PAGE_START", start + 50);
            resultData.putString("com.baidu.cloudenterprise.extra.SEARCH_TYPE", searchFileRsp.searchType);
            resultData.putBoolean("com.baidu.cloudenterprise.extra.HAS_MORE", searchFileRsp.isHasMore());
            receiver.send(1, resultData);
        } else {
            receiver.send(2, Bundle.EMPTY);
        }
    }

    /**
     * Requests exactly one page of 50 at the current start. Security and JSON exceptions are
     * swallowed and return null, which ends the caller's loop.
     */
    private SearchFileResponse requestPage() throws RemoteException, IOException {
        SearchFileResponse searchFileRsp = null;
        try {
            CloudFileApi api = new CloudFileApi(bduss, uid, stoken);
            searchFileRsp = api
                    .searchFiles(dirPath, start, 50, category, searchType, flags);
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        return searchFileRsp;
    }

}
