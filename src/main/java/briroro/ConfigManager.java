/*
 * Process-wide holder of ad-unit configuration, created lazily with double-checked locking on a
 * volatile instance. Each getInstance call also adds the three handler objects once, then re-reads
 * "hb_config" from ConfigStore and replaces config, and usually entries, whenever stored JSON
 * exists. lookup uses entries to answer auto-refresh questions for a creative id.
 */
package briroro;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConfigManager {
  public static volatile ConfigManager instance;

  public AppConfig config;

  public volatile List<AdConfig> entries;

  public List<Object> handlers;

  public ConfigManager() {
    entries = Collections.synchronizedList(new ArrayList<AdConfig>());
    handlers = new ArrayList<>();
  }

  public static ConfigManager getInstance() {
    ConfigManager local = instance;

    if (local == null) {
      synchronized (ConfigManager.class) {
        local = instance;

        if (local == null) {
          instance = local = new ConfigManager();
        }
      }
    }

    // Locking the handler list means concurrent first calls add the three handlers only once.
    synchronized (local.handlers) {
      if (local.handlers.isEmpty()) {
        local.handlers.add(new PlaceholderHandler());
        local.handlers.add(new DefaultSize());
        local.handlers.add(new FallbackHandler());
      }
    }

    JsonObject json = ConfigStore.getInstance().get("hb_config");
    if (json != null) {
      local.config = GsonProvider.getGson().fromJson(json, AppConfig.class);
      // With no adUnits, the new config is kept but entries keeps its previous contents.
      if (local.config.adUnits == null) {
        return local;
      }

      // The entries are built in a new list and then swapped in, so a lookup never iterates a
      // list that is being refilled.
      List<AdConfig> entries = new ArrayList<AdConfig>();
      for (AdConfig entry : local.config.adUnits) {
        if (entry == null) {
          continue;
        }

        entries.add(entry);
      }
      local.entries = entries;
    }

    return local;
  }

  @NonNull
  public final Pair<Boolean, Long> lookup(String id) {
    // Before any config has been parsed, every id gets (false, 0).
    if (config == null) {
      return new Pair<>(false, 0L);
    }
    for (AdConfig adConfig : entries) {

      if (adConfig.creativeId.equalsIgnoreCase(id)) {
        // The first case-insensitive creativeId match decides the result. A zero interval disables
        // refresh even when the flag is on; for example, (true, 30) returns as is, while (true, 0)
        // becomes (false, 0).
        if (adConfig.autoRefreshInterval == 0) {
          return new Pair<>(false, 0L);
        }
        return new Pair<>(adConfig.autoRefreshEnabled, adConfig.autoRefreshInterval);
      }
    }
    return new Pair<>(false, 0L);
  }

  public static final class PlaceholderHandler {
  }

  public static final class DefaultSize {
    public int width, height;

    public DefaultSize() {
      width = -1;
      height = -1;
    }
  }

  public static final class FallbackHandler {
  }

  public final AppConfig getConfig() {
    // Returns a new default AppConfig on each call while none is loaded; it is not stored.
    return config == null ? new AppConfig() : config;
  }
}
