package briroro;

import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class UrlParser
{

    public interface ErrorListener {
        void onError( String msg, Throwable exc );
    }

    /**
     * With an eight-character prefix P, the input P + "resize?w=10&h" gives command "resize", w
     * "10" and h "". Without a "?", the whole remainder becomes the command and no parameters are
     * read.
     */
    public static Map<String, String> parseJavascriptCommand(String url)
    {
        Map<String,String> result = new HashMap<>();
        String TAG="##MraidJavascriptCommand";

        // skip the fixed-length scheme prefix
        String command = url.substring(8);
        int delimitIndex = command.indexOf("?");
        if (delimitIndex != -1) {
            command = command.substring(0, delimitIndex);

            DebugLog.logDebug(TAG,"got comamnd as "+command);


            // delimitIndex is relative to command, so adding 8 maps it back into url, and the
            // extra 1 skips the "?".
            String parameterString = url.substring(8 + delimitIndex + 1);
            StringTokenizer st = new StringTokenizer(parameterString, "&");

            while (st.hasMoreTokens()) {
                String parameter = st.nextToken();
                if (TextUtils.isEmpty(parameter)) {
                      continue;
                }
                // "a=" splits to one element and maps a to "". In "a=b=c" only "b" is kept as the
                // value.
                String[] pair = parameter.split("=");
                if (pair.length == 1) {
                    result.put(pair[0], "");
                } else {
                    // Only the url value goes through Uri.parse(...).toString(); the other values
                    // stay exactly as written.
                    String param = pair[0].equals("url") ? Uri.parse(pair[1]).toString()
                            : pair[1];
                    result.put(pair[0], param);
                }
            }
        }
        // The command is written last, so it overwrites any parameter that is also named command.
        result.put("command", command);
        return result;
    }

    public static Map<String, String> parseCommandUrl(String urlString)
            throws CommandException {
        Map<String, String> commandMap = new HashMap<>();
        String commandString = null;

        if (urlString == null || urlString.length() == 0) {
            throw new CommandException("url should not be null or empty");
        }

        Uri uri = Uri.parse(urlString);
        commandString = uri.getHost();
        
        commandMap.putAll(getQueryParameters(uri));

        commandMap.put("command", commandString);

        if (commandString == null || commandString.length() == 0) {
            throw new CommandException(
                    "command should not be empty! Got invalid url");
        }

        // The prefix test ignores case, and an sms or tel target replaces the command name while
        // the url parameter is kept.
        if (commandString.toLowerCase().startsWith("open")) {
            String targetUrl = commandMap.get("url");
            if (targetUrl != null && targetUrl.startsWith("sms://")) {
                commandMap.put("command", "sms");
            }
            if (targetUrl != null && targetUrl.startsWith("tel://")) {
                commandMap.put("command", "tel");
            }
        }

        // getQueryParameter has already decoded the url once, as the script encoded it once.
        return commandMap;
    }
    
    @TargetApi(11)
    public static Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> queryMap = new HashMap<>();

        final Set<String> keyNames = uri.getQueryParameterNames();

        for (final String key: keyNames) {
            queryMap.put(key, uri.getQueryParameter(key));
        }
        return queryMap;
    }

}
