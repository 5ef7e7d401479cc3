/*
 * Reads a directory-listing reply, checks its errno and stores the listed files in the local
 * database through CloudFileDao for the given user, returning how many entries the reply held. The
 * constructor's arguments choose the database owner and whether saved files are also written as
 * refresh records. parseResponse fills a batch list and saveBatch flushes and clears it, so the
 * two take turns on the same list.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.ListDirectoryResponse;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListDirectoryParser implements IApiResultParseable {

    private final String userId;
    /**
     * When true, each saved batch is also passed to insertRefreshFiles.
     */
    private final boolean cleanStale;

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		return parseResponse(entity);
	}

	public ListDirectoryParser(String userId, boolean cleanStale) {
        this.userId = userId;
        this.cleanStale = cleanStale;
    }
	
    public Integer parseResponse(HttpResponseReader entity)
            throws RemoteException, IOException, JSONException {
		String content = null;
		ListDirectoryResponse result = null;
		try {
			content = entity.readBody();
			result = new Gson().fromJson(content, ListDirectoryResponse.class);
		} catch (JsonSyntaxException e) {
			// When Gson cannot map the body, it is read again as a plain JSON object so that a
			// server error code still becomes RemoteException. optInt gives 0 when errno is
			// missing, and the syntax error is then rethrown as JSONException. A body that is not
			// a JSON object throws JSONException from this constructor.
			JSONObject obj = new JSONObject(content);
			int errno = obj.optInt("errno");
			if (errno != 0) {
				throw new RemoteException(errno, null);
			}
			throw new JSONException (e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		if (result == null) {
			throw new JSONException("ListDirectoryParser JsonParser is null.");
		}

		if (result.errno != 0) {
			throw new RemoteException(result.errno, null);
		}

		if (result.list == null) {
			throw new JSONException("ListDirectoryParser JsonParser is null.");
		}

		// batch insert
        CloudFileDao cloudFileDao = new CloudFileDao(userId);
        List<CloudFile> batch = new LinkedList<CloudFile>();
        // i counts only accepted items, so a flush happens after every 400 of them: 950 valid
        // items are saved as 400, 400 and a final 150.
        int i = 0;
        for (CloudFile item : result.list) {
            // Entries without a positive id or with an empty path are skipped, but they are still
            // counted in the returned length.
            if (item.id > 0 && !TextUtils.isEmpty(item.path)) {
                batch.add(item);
                if (++i % 400 == 0) {
                    saveBatch(cloudFileDao, batch);
                }
            }
        }
        // Flushes the remainder. saveBatch ignores an empty list, so an exact multiple of 400
        // causes no extra insert.
        saveBatch(cloudFileDao, batch);
		return result.list.length;
	}

    /**
     * Writes the batch, also records it for refresh when cleanStale is set, then clears it so the
     * caller can keep filling the same list.
     */
    private void saveBatch(CloudFileDao cloudFileDao, List<CloudFile> batch) throws JSONException {
        if (!batch.isEmpty()) {
            cloudFileDao.bulkInsertCloudFiles(BaseApplication.getContext(), batch, false);
            if (cleanStale) {
                cloudFileDao.insertRefreshFiles(BaseApplication.getContext(), batch);
            }
            batch.clear();
        }
    }
}
