/*
 * Parses timeout text such as "5 ms" or "10" into a TimeoutDuration. The text must be a positive
 * integer, then an optional single space, then an optional unit; a missing unit means seconds. The
 * pattern and the unit map are built once in static code and shared read-only.
 */
package unnamed;

import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeoutDurationParser {
    public static final Pattern DURATION_PATTERN;
    public static final Map<String, TimeUnit> UNIT_MAP;

    static {
        // Flags 66 are CASE_INSENSITIVE (2) plus UNICODE_CASE (64), so "MS" or "μS" match; [1-9]
        // rejects zero and leading zeros.
        Pattern pattern = Pattern.compile("([1-9]\\d*) ?((?:[nμm]?s)|m|h|d)?", 66);
        DURATION_PATTERN = pattern;
        HashMap map = new HashMap();
        map.put("ns", TimeUnit.NANOSECONDS);
        map.put("μs", TimeUnit.MICROSECONDS);
        map.put("ms", TimeUnit.MILLISECONDS);
        map.put("s", TimeUnit.SECONDS);
        map.put("m", TimeUnit.MINUTES);
        map.put("h", TimeUnit.HOURS);
        map.put("d", TimeUnit.DAYS);
        UNIT_MAP = Collections.unmodifiableMap(map);
    }

    public TimeoutDurationParser() {
    }

    public TimeoutDuration parse(CharSequence charSequence) throws DateTimeParseException {
        Matcher matcher = DURATION_PATTERN.matcher(charSequence);
        if (!matcher.matches()) {
            // Any mismatch, including extra text or two spaces, is reported at index 0.
            throw ParseErrors.newParseException("Timeout duration is not in the expected format (<number> [ns|μs|ms|s|m|h|d])", charSequence, 0);
        }
        // Digits too large for a long make parseLong throw NumberFormatException rather than
        // DateTimeParseException.
        long value = Long.parseLong(matcher.group(1));
        String unit = matcher.group(2);
        // Without a unit the value is taken as seconds.
        return new TimeoutDuration(value, unit == null ? TimeUnit.SECONDS : (TimeUnit) UNIT_MAP.get(unit.toLowerCase(Locale.ENGLISH)));
    }

    public TimeoutDurationParser(int i) {
    }
}
