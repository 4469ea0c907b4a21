// Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder.GeocodeSearch):
// AMap's servers can't be had, so it answers from a small table of places,
// places.txt beside this file (name|latitude|longitude|address a line).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private static final int CODE_SUCCESS = 1000;
	private static final int CODE_IO_ERROR = 1902;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
					String[] place;
					for (BufferedReader in = places(); (place = next(in)) != null;) {
						// Only an exact name match after trimming counts, and the query's city is
						// ignored; the SDK resolves free-form addresses on its servers.
						if (place[0].equals(query.locationName.trim())) {
							found.add(address(place));
						}
					}
					listener.onGeocodeSearched(new GeocodeResult(found), CODE_SUCCESS);
				} catch (IOException e) {
					listener.onGeocodeSearched(null, CODE_IO_ERROR);
				}
			}
		});
	}

	/** The app's reverse-geocoding answer reads nothing, and nothing asks for one. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
	}

	private BufferedReader places() throws IOException {
		InputStream table = GeocodeSearch.class.getResourceAsStream("places.txt");
		if (table == null) {
			throw new IOException("places.txt is missing");
		}
		return new BufferedReader(new InputStreamReader(table, "UTF-8"));
	}

	private static String[] next(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line == null) {
			in.close();
			return null;
		}
		return line.split("\\|");
	}

	private static GeocodeAddress address(String[] place) {
		return new GeocodeAddress(new LatLonPoint(Double.parseDouble(place[1]), Double.parseDouble(place[2])), place[3]);
	}
}
