/*
 * Named event with a mutable parameter map and a level defaulting to 1. EventFactory creates
 * events, and withParam chains puts, where a later value replaces an earlier one under the same
 * key.
 */
package briroro;

import java.util.HashMap;
import java.util.Map;

final class Event {
  String name;
  Map<String, Object> params;
  int level = 1;

  private Event(String name) {
    this.name = name;
    this.params = new HashMap<>();
  }

  static final class EventFactory {
    static Event create(String name) {
      return new Event(name);
    }

    static Event createWithLevel(String name, int level) {
      Event e = new Event(name);
      e.level = level;
      return e;
    }
  }

  final Event withParam(String key, Object value) {
    this.params.put(key, value);

    return this;
  }
}
