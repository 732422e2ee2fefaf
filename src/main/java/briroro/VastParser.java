/*
 * Turns a VAST XML response into a VastData playback configuration. parseVastXml parses the
 * document and picks the first ad whose sequence is empty, unparseable or below 2. From an inline
 * ad it builds the configuration directly. From a wrapper it fetches the redirect URL, parses that
 * response recursively and then adds the wrapper's own trackers on top. Error tracker URLs build
 * up along the wrapper chain and are pinged with a numeric code when parsing, fetching or ad
 * selection fails. The instance field redirectCount is shared across the whole recursion and caps
 * the number of network fetches.
 */
package briroro;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class VastParser {
	/**
	 * Never reset, so once three fetches have been made this instance fetches nothing more. It
	 * also decides which code is sent when a response holds no ads.
	 */
	public int redirectCount = 0;
	
	private String fetchUrl(String url) {
		// Only three fetches happen per instance. Later calls return null without touching the
		// network, which parseVastXml logs and treats as no result.
		if(redirectCount<3){
			redirectCount++;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			try {
				if (TextUtils.isEmpty(url)) {
					// Thrown inside the try, so it reaches the caller wrapped in
					// IllegalStateException like any other failure.
					throw new NullPointerException("redirect url must not be empty");
				}
	
				DebugLog.logDebug("##VastWrapperResolver", "Making API call to "+url);
	
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000); 
				connection.setReadTimeout(30000);
				inputStream = new BufferedInputStream(connection.getInputStream());
	
				java.io.ByteArrayOutputStream builder = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int bytes = 0;
				// The bytes are gathered first and decoded once, so a character split between two
				// reads stays whole. The loop stops once read returns -1.
				while (bytes != -1) {
					builder.write(buffer, 0, bytes);
					bytes = inputStream.read(buffer);
				}
	
				return builder.toString("UTF-8");
	
			} catch (Exception exception) {
				// resolveWrapper reports the failed fetch to the error trackers
				throw new IllegalStateException(exception);
			} finally {
				// Both resources are released on success and on failure; the stream is still null
				// if opening the connection failed.
				MnetUtils.closeQuietly(inputStream);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the fetched XML or null. A failed fetch is swallowed here after pinging the error
	 * trackers. A null caused by the fetch limit passes through with no ping.
	 */
	private String resolveWrapper(final WrapperAd wrapper, List<TrackerUrl> onErrorTrackers) {
		String responseString = null;
		String url = wrapper.getRedirectUrl();
		
		try {
			responseString = fetchUrl(url);
		} catch (Exception e) {
			if (!onErrorTrackers.isEmpty()) {
				sendErrorTrackers(onErrorTrackers, 301);
			}
		}
		
		return responseString;
	}

	/**
	 * Select supported media file from list of media nodes.
	 * 
	 * @param mediaFiles List of media nodes to select from
	 * @return The last supported media, or null if no supported media found
	 */
	public static MediaFile selectMediaFile(List<MediaNode> mediaFiles) {
		MnetUtils.requireNonNullWithMessage(mediaFiles, "managers cannot be null");

		MediaFile selectedMediaFile = null;

		// Filtering a copy leaves the caller's list unchanged; the copy is only iterated and is
		// not returned.
		ArrayList<MediaNode> mediaFilesCopy = new ArrayList<MediaNode>(mediaFiles);
		
		
		// drop media files of unsupported types
		for (Iterator<MediaNode> iterator = mediaFilesCopy.iterator(); iterator.hasNext();) {
			MediaNode manager = iterator.next();
			String type = XmlUtils.getAttribute(manager.node, "type");
			
			// A node counts only if its type is in the supported set and it has text, which
			// becomes the media URL.
			boolean supported = MediaTypes.supportedTypes.contains(type) && XmlUtils.getText(manager.node) != null;

			if (!supported) {
				iterator.remove();
				continue;
			}

			Integer width = XmlUtils.getAttributeValueAsInteger(manager.node, "width");
			Integer height = XmlUtils.getAttributeValueAsInteger(manager.node, "height");
			// Each qualifying node overwrites selectedMediaFile, so with supported 640x360 and
			// 1280x720 files listed in that order the second wins. A supported node with zero
			// width is skipped without clearing an earlier pick.
			if (width > 0 && height > 0) {
				selectedMediaFile = new MediaFile();
				selectedMediaFile.url = XmlUtils.getText(manager.node);
				selectedMediaFile.id = XmlUtils.getAttribute(manager.node, "id");
				selectedMediaFile.delivery = XmlUtils.getAttribute(manager.node, "delivery");
				selectedMediaFile.type = XmlUtils.getAttribute(manager.node, "type");
				String bitrate = XmlUtils.getAttribute(manager.node, "bitrate");
				if (!StringUtils.isNullOrEmpty(bitrate)) {
					// An attribute that is not a whole number makes Integer.parseInt throw
					// NumberFormatException, which leaves this method.
					selectedMediaFile.bitrate = Integer.parseInt(bitrate);
				}
				bitrate = XmlUtils.getAttribute(manager.node, "maxBitrate");
				if (!StringUtils.isNullOrEmpty(bitrate)) {
					selectedMediaFile.maxBitrate = Integer.parseInt(bitrate);
				}
				bitrate = XmlUtils.getAttribute(manager.node, "minBitrate");
				if (!StringUtils.isNullOrEmpty(bitrate)) {
					selectedMediaFile.minBitrate = Integer.parseInt(bitrate);
				}

				bitrate = XmlUtils.getAttribute(manager.node, "width");
				if (!StringUtils.isNullOrEmpty(bitrate)) {
					selectedMediaFile.width = Integer.parseInt(bitrate);
				}
				bitrate = XmlUtils.getAttribute(manager.node, "height");
				if (!StringUtils.isNullOrEmpty(bitrate)) {
					selectedMediaFile.height = Integer.parseInt(bitrate);
				}

				String scalable = XmlUtils.getAttribute(manager.node, "scalable");
				// Any value other than true or false, in any case, leaves scalable at its default.
				if (scalable.equalsIgnoreCase("true")) {
					selectedMediaFile.scalable = true;
				} else if (scalable.equalsIgnoreCase("false")) {
					selectedMediaFile.scalable = false;
				}

				selectedMediaFile.apiFramework = XmlUtils.getAttribute(manager.node, "apiFramework");
				selectedMediaFile.codec = XmlUtils.getAttribute(manager.node, "codec");

				String maintainAspectRatio = XmlUtils.getAttribute(manager.node, "maintainAspectRatio");
				if (maintainAspectRatio.equalsIgnoreCase("true")) {
					selectedMediaFile.maintainAspectRatio = true;
				} else if (maintainAspectRatio.equalsIgnoreCase("false")) {
					selectedMediaFile.maintainAspectRatio = false;
				}
			}
		}

		
		return selectedMediaFile;
	}

	/**
	 * Copies the inline ad's impressions and the error trackers collected along the wrapper chain,
	 * then looks for a usable linear ad. Returns null when no linear ad yields a media file, and
	 * everything copied so far is dropped with the object.
	 */
	public static VastData buildVideoConfig(InlineAd inLineManager, List<TrackerUrl> onErrorTrackers) {

		MnetUtils.requireNonNull(inLineManager);
		MnetUtils.requireNonNull(onErrorTrackers);

		VastData configuration = new VastData();

		List<TrackingEvent> impressions = new ArrayList<TrackingEvent>();
		for (TrackerUrl impression : inLineManager.getImpressions()) {
			impressions.add(new TrackingEvent(impression.url,"",""));
		}
		configuration.impressions.addAll(impressions);
		// the error trackers of the wrappers on the way hear of playback errors
		for (TrackerUrl error : onErrorTrackers) {
			configuration.errorTrackers.add(new TrackingEvent(error.url, "", ""));
		}
		
		// use the first linear ad that has a supported media file
		for (LinearAd linearXmlManager : inLineManager.getLinearAds()) {
			MediaFile selectedMediaFile = selectMediaFile(linearXmlManager.getMediaFiles());
			if (selectedMediaFile != null) {

				configuration.setAdTagUrl(inLineManager.getAdTagUrl());
				populateTrackers(linearXmlManager, configuration);

				// The click-through URL is the landing page; the click trackers stay as
				// populateTrackers appended them.
				ArrayList<String> ct = new ArrayList<String>();
				ct.add(linearXmlManager.getVideoClickThrough());
				configuration.clickThroughUrls = ct;

				configuration.mediaFile = selectedMediaFile;

				return configuration;
			}
		}

		return null;
	}

	/**
	 * Null entries are skipped. The request is sent once with a retry count of zero, and both
	 * callback outcomes are ignored, so the caller learns nothing about delivery.
	 */
	public static void sendErrorTrackers(List<TrackerUrl> errorTrackers, int errorCode) {
		MnetUtils.requireNonNull(errorTrackers);

		List<String> errorUrls = new ArrayList<String>(errorTrackers.size());
		for (TrackerUrl tracker : errorTrackers) {
			if (tracker != null) {
				errorUrls.add(tracker.url);
			}
		}

		NetworkSender.send(new ErrorRequest(errorUrls).setErrorCode(errorCode).setRetryCount(0).setExtra(null).build(), new ResponseCallback() {
			@Override
			public Class<String> getResponseClass() {
				return String.class;
			}

			@Override
			public void onSuccess(Object body) {
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}

	/**
	 * Appends every tracker kind of the linear ad to the matching lists of the configuration.
	 * Calling it for the inline ad and then for each wrapper's linear ads gathers trackers from
	 * the whole chain.
	 */
	public static void populateTrackers(final LinearAd linearXmlManager, VastData vastVideoConfig) {
		MnetUtils.requireNonNullWithMessage(linearXmlManager, "linearXmlManager cannot be null");
		MnetUtils.requireNonNullWithMessage(vastVideoConfig, "vastVideoConfig cannot be null");

	
		List<TrackingEvent> list;
		list = linearXmlManager.getTrackers("start");
		vastVideoConfig.startTrackers.addAll(list);

		list = linearXmlManager.getTrackers("pause");
		vastVideoConfig.pauseTrackers.addAll(list);

		list = linearXmlManager.getTrackers("resume");
		vastVideoConfig.resumeTrackers.addAll(list);
		
		list = linearXmlManager.getTrackers("rewind");
		vastVideoConfig.rewindTrackers.addAll(list);
		
		list = linearXmlManager.getTrackers("complete");
		vastVideoConfig.completeTrackers.addAll(list);

		list = linearXmlManager.getTrackers("closeLinear");
		vastVideoConfig.closeTrackers.addAll(list);

		list = linearXmlManager.getTrackers("skip");
		vastVideoConfig.skipTrackers.addAll(list);

		List<ClickTracker> clickTrackers = linearXmlManager.getClickTrackers();
		ArrayList<String> clickTrackerUrls = new ArrayList<String>();
		for (ClickTracker clickTracker : clickTrackers) {
			clickTrackerUrls.add(clickTracker.url);
		}
		vastVideoConfig.clickTrackers.addAll(clickTrackerUrls);

		String skipOffsetStr = XmlUtils.getAttribute(linearXmlManager.node, "skipoffset");

		// This is an assignment, not an append. When several linear ads are applied, the last
		// skipoffset wins, and a linear ad without one (a wrapper's) keeps the value it had.
		if (!StringUtils.isNullOrEmpty(skipOffsetStr)) {
			vastVideoConfig.skipOffsetMillis = MnetUtils.parseDurationMillis(skipOffsetStr);
		}

		list = linearXmlManager.getTrackers("firstQuartile");
		vastVideoConfig.firstQuartileTrackers.addAll(list);

		list = linearXmlManager.getTrackers("midpoint");
		vastVideoConfig.midpointTrackers.addAll(list);

		list = linearXmlManager.getTrackers("thirdQuartile");
		vastVideoConfig.thirdQuartileTrackers.addAll(list);

		list = linearXmlManager.getTrackers("mute");
		vastVideoConfig.muteTrackers.addAll(list);

		list = linearXmlManager.getTrackers("unmute");
		vastVideoConfig.unmuteTrackers.addAll(list);

		list = linearXmlManager.getTrackers("createView");
		vastVideoConfig.createViewTrackers.addAll(list);

		// Fullscreen and expand trackers share the expand list, and exitFullscreen and collapse
		// share the collapse list. Both go through the add methods rather than direct list access.
		list = linearXmlManager.getTrackers("fullscreen");
		vastVideoConfig.addExpandTrackers(list);

		list = linearXmlManager.getTrackers("exitFullscreen");
		vastVideoConfig.addCollapseTrackers(list);

		list = linearXmlManager.getTrackers("expand");
		vastVideoConfig.addExpandTrackers(list);

		list = linearXmlManager.getTrackers("collapse");
		vastVideoConfig.addCollapseTrackers(list);

		list = linearXmlManager.getTrackers("progress");
		vastVideoConfig.progressTrackers.addAll(list);
	}

	/**
	 * An ad counts as eligible when its sequence is missing or empty, is not a whole number, or is
	 * below 2. For example, null, "x", "1" and "-1" give true, while "2" gives false.
	 */
	public static boolean isFirstOrUnsequenced(@Nullable String sequence) {
		if (TextUtils.isEmpty(sequence)) {
			return true;
		}

		int value;
		try {
			value = Integer.parseInt(sequence);
		} catch (NumberFormatException e) {
			return true;
		}

		return value < 2;
	}

	/**
	 * A parse failure pings the given error trackers with code 100 and rethrows. Otherwise the
	 * method returns null when the document has no ads, when no eligible ad yields a
	 * configuration, or when every redirect fails.
	 */
	public VastData parseVastXml(String xml, List<TrackerUrl> errorTrackers) throws IOException, ParserConfigurationException, SAXException {
		MnetUtils.requireNonNullWithMessage(xml, "vastXml cannot be null");
		MnetUtils.requireNonNullWithMessage(errorTrackers, "errorTrackers cannot be null");

		XmlManager xmlManager = new XmlManager();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			// Coalescing merges CDATA sections into the adjacent text, so the XML helpers see one
			// text value per element.
			dbf.setCoalescing(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(new InputSource(new StringReader(xml)));
			xmlManager.document = document;
		} catch (Exception e) {
			DebugLog.logError("##VastXmlManagerAggregator", "Failed to parse VAST XML", e);
			sendErrorTrackers(errorTrackers, 100);
			throw e;
		}

		List<AdSequenceParser> sequenceManagers = xmlManager.getAdSequences();

		boolean error = false;
		// A response with no ads but a top-level error tracker is reported with 303 when reached
		// through a redirect and with 900 for the first document. Without an error tracker, no
		// ping is sent.
		if (sequenceManagers.isEmpty() && xmlManager.getErrorTracker() != null) {

			List<TrackerUrl> trackers = Collections.singletonList(xmlManager.getErrorTracker());
			sendErrorTrackers(trackers, redirectCount > 0 ? 303 : 900);
			error = true;
		}

		VastData config = null;
		if (!error) {

			for (AdSequenceParser sequenceXmlManager : sequenceManagers) {
				// The first eligible inline ad ends the loop whether or not it produced a
				// configuration.
				if (VastParser.isFirstOrUnsequenced(sequenceXmlManager.getSequence())) {
					InlineAd inLineXmlManager = sequenceXmlManager.getInLine();

					if (inLineXmlManager != null) {
						// not a wrapper but an inline ad response
						config = buildVideoConfig(inLineXmlManager, errorTrackers);
						if (config == null) {
							break;
						}
						config.adTagUrl = inLineXmlManager.getAdTagUrl();
						break;
					}

					WrapperAd wrapperXmlManager = sequenceXmlManager.getWrapper();
					if (wrapperXmlManager != null) {

						// Each wrapper level gets its own copy of the inherited error trackers
						// plus its own, so a failure deeper in the chain pings every wrapper above
						// it. The caller's list stays unchanged.
						List<TrackerUrl> errorUrls = new ArrayList<TrackerUrl>(errorTrackers);
						errorUrls.addAll(wrapperXmlManager.getErrorTrackers());

						// redirect
						String xmlResponseForRedirect = resolveWrapper(wrapperXmlManager, errorUrls);

						// A null fetch result, or a null configuration from the recursion, lets
						// the loop go on to the next eligible ad.
						if (xmlResponseForRedirect == null) {
							DebugLog.logEvent("##VastXmlManagerAggregator", "Vast redirect XML is null!!");
						} else {

							config = parseVastXml(xmlResponseForRedirect, errorUrls);

							if (config != null) {
								// The wrapper's ad tag URL replaces the one the inner ad set. The
								// wrapper's linear trackers are appended after the inner ad's, so
								// each event fires the trackers of both levels.
								config.setAdTagUrl(wrapperXmlManager.getAdTagUrl());

								List<LinearAd> linearManagers = wrapperXmlManager.getLinearAds();
								for (LinearAd linearXmlManager : linearManagers) {
									populateTrackers(linearXmlManager, config);
								}

								break;
							}
						}
					}
				}
			}
		}

		return config;
	}
}
