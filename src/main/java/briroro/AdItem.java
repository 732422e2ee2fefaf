/*
 * Holds an ad's text, rank, optional payload and optional error source. Items come only from
 * AdItemBuilder, whose chained setters all write into one item.
 */
package briroro;

import android.support.annotation.Nullable;

public final class AdItem {
  String title;
  String landingUrl;
  String description;

  @Nullable Object payload;
  int rank;
  @Nullable AdException source;

  private AdItem() {}

  static final class AdItemBuilder {
    /**
     * Read this after chaining setters; every setter mutates this same object rather than a copy.
     */
    AdItem item;

    AdItemBuilder() {
      this.item = new AdItem();
    }

    final AdItemBuilder setTitle(String title) {
      item.title = title;
      return this;
    }

    final AdItemBuilder setDescription(String description) {
      item.description = description;
      return this;
    }

    final AdItemBuilder setRank(int rank) {
      item.rank = rank;
      return this;
    }

    final AdItemBuilder setSource(AdException source) {
      item.source = source;
      return this;
    }
  }

}
