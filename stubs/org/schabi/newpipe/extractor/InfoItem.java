// Stand-in for the NewPipe extractor's org.schabi.newpipe.extractor.InfoItem (not served): an item of a
// list of streams, its url and name.
package org.schabi.newpipe.extractor;

import java.io.Serializable;

public abstract class InfoItem implements Serializable {
    private final String url;
    private final String name;

    public InfoItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
