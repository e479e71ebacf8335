/*
 * Map tile provider that serves tiles from a TileImageStorage cache when present and otherwise
 * downloads them through a TileImageDownloader that shares the same storage. Type and dataID
 * choose the cache directory, and setVisible hides tiles without stopping their download or
 * caching.
 */
package jp.minodex.core.map;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public class TileImageProvider implements TileProvider {

	private static final int DEFAULT_WIDTH = 256;
	private static final int DEFAULT_HEIGHT = 256;
	private static final String DEFAULT_TYPE = "map";
	private static final String DEFAULT_DATA_ID = "std";
	private static final String DEFAULT_EXTENSION = "png";

	private Context mContext;
    private TileImageStorage mStorage;
	private TileImageDownloader mDownloader;
	private int mWidth;
	private int mHeight;
	private boolean isVisible;
	private String mType;
    private String mDataID;
    private String mExtension;

	public TileImageProvider(Context context) {
		super();
		mWidth = DEFAULT_WIDTH;
		mHeight = DEFAULT_HEIGHT;
		mType = DEFAULT_TYPE;
        mDataID = DEFAULT_DATA_ID;
        mExtension = DEFAULT_EXTENSION;
		mContext = context;
		mStorage = new TileImageStorage(mContext, mType, mDataID);
        mDownloader = new TileImageDownloader(mContext, mStorage, mDataID, mExtension);
		isVisible = true;
	}

	public TileImageProvider(Context context, int width, int height, String type, String dataID) {
		super();
		mWidth = width;
		mHeight = height;
		mType = type;
        mDataID = dataID;
        mExtension = DEFAULT_EXTENSION;
        // Data ID ort uses jpg and every other ID png; the extension goes into each download URL
        // and into the prefetch MIME type.
        if (mDataID.equals("ort")) {
            mExtension = "jpg";
        }
		mContext = context;
		mStorage = new TileImageStorage(mContext, mType, mDataID);
		mDownloader = new TileImageDownloader(mContext, mStorage, mDataID, mExtension);
		isVisible = true;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {

		byte[] ret = null;
		boolean isLoadFailed = false;


		// A cached file ends the lookup: an empty or unreadable one yields NO_TILE and is not
		// downloaded again while the file stays.
		if (mStorage.isFileExists(x, y, zoom)) {
			ret = mStorage.load(x, y, zoom);
			if (ret == null || ret.length <= 0) {
				return NO_TILE;
			} else {
                if (isVisible) {
                    return new Tile(mWidth, mHeight, ret);
                } else {
                    return NO_TILE;
                }
			}
		}

		if (isLoadFailed && ret.length > 0) {
			return NO_TILE;
		}

		// Only reached on a cache miss; the downloader saves the tile, so the next request for the
		// same x, y and zoom is served from disk.
		ret = mDownloader.execute(x, y, zoom);
		if ( ret == null || ret.length <= 0) {
			return NO_TILE;
		}
		return isVisible ? new Tile(mWidth, mHeight, ret) : NO_TILE;
	}

	public TileImageDownloader getDownloader() {
		return this.mDownloader;
	}

	public String getType() {
		return this.mType;
	}

	/**
	 * Hidden providers return NO_TILE from getTile but still download and store tiles.
	 */
	public void setVisible(boolean val) {
		isVisible = val;
	}

}
