package briroro;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * The targeting key-values of a bid response ("td").
 */
final class TargetingData {
  @SerializedName("kv") Map<String, String> keyValues;
}
