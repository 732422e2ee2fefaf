// Stand-in for the NewPipe extractor's org.schabi.newpipe.extractor.stream.StreamInfoItem (not served): a
// stream in a list (a next or related stream).
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {
    public StreamInfoItem(String url, String name) {
        super(url, name);
    }
}
