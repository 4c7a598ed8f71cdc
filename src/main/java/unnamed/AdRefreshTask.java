/*
 * Timer task that, while a request is pending, reads a URL from the "/ad" resource and splits it
 * into host and path. It stores the AdService reply in GameCanvas.statusText, or sets stage 2 on
 * an I/O failure.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

final class AdRefreshTask extends TimerTask
{
	public final void run()
	{
		if (GameCanvas.adRequestDone) return;
		if (!GameCanvas.adRequestPending) {
			GameCanvas.adRequestDone = true;
		}
		if (GameCanvas.adRequestPending) {
			String adText = AdService.readAdText("/ad");
			int schemeIndex = adText.indexOf("//", 0);
			int pathIndex = adText.indexOf("/", schemeIndex + 3);
			String host = adText.substring(schemeIndex + 2, pathIndex);
			String path = pathIndex < adText.indexOf("\r\n", pathIndex) ? adText.substring(pathIndex + 1,
					adText.indexOf("\r\n", pathIndex)) : adText.substring(pathIndex + 1, adText.length());
			try {
				GameCanvas.statusText = AdService.requestAd(host, path);
			} catch (IOException e) {
				GameCanvas.stage = 2;
			}
			GameCanvas.adRequestPending = false;
		}
	}
}
