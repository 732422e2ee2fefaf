package briroro;

import java.util.Map;

/**
 * The targeting key-values of a bid response ("td").
 */
final class TargetingData {
  @z(a = "kv") Map<String, String> keyValues;
}
