/*
 * Map tile provider that downloads every requested tile afresh through a HazardImageDownloader,
 * with no local cache, and wraps the bytes as a 256 by 256 tile.
 */
package jp.minodex.core.map;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public class HazardImageProvider implements TileProvider {

	private static final int DEFAULT_WIDTH = 256;
	private static final int DEFAULT_HEIGHT = 256;

	private Context mContext;
    private HazardImageDownloader mDownloader;
	private int mWidth;
	private int mHeight;
	private boolean isVisible;
    private String mDataID;
    private String mExtension;

	public HazardImageProvider(Context context, String dataID, String extension) {
		super();
		mWidth = DEFAULT_WIDTH;
		mHeight = DEFAULT_HEIGHT;
		mContext = context;
        mDataID = dataID;
        mExtension = extension;
        mDownloader = new HazardImageDownloader(mContext, mDataID, mExtension);
		isVisible = true;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		// A null or empty download, which is what the downloader returns when offline or on error,
		// becomes NO_TILE so the map draws nothing there.
		byte[] image = mDownloader.execute(x, y, zoom);
		if ( image == null || image.length <= 0) {
			return NO_TILE;
		}
		return isVisible ? new Tile(mWidth, mHeight, image) : NO_TILE;
	}
}
