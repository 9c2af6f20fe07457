/*
 * Holds command-line style options declared with addOption, fills their values from a properties
 * file, a Properties object or an argument array, and returns them through typed getters keyed by
 * the short option letter. Each option lives in one Option object, reachable by letter and, if
 * named, by lowercased long name. Values are mutable, so a later load overwrites an earlier one.
 * Options must be declared before loading, since unknown keys are ignored in properties and
 * rejected in arguments.
 */
package oracle.dbtools.ords.metrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);

    /**
     * Non-hidden options in declaration order, read only by usage.
     */
    private final List<Option> options;
    /**
     * Every option by its letter, hidden ones included; a repeated letter replaces the earlier
     * entry here while options keeps both.
     */
    private final Map<Character, Option> index;
    /**
     * Keys are lowercased, so property keys and "--name" arguments match regardless of case.
     */
    private final Map<String, Option> nameIndex;
    private final String program;

    public Config(final String program) {
        options = new ArrayList<>();
        index = new HashMap<>();
        nameIndex = new HashMap<>();
        this.program = program;
    }

    public void load(final String filePath) throws IOException {
        final Properties properties = new Properties();
        try (InputStream input = new FileInputStream(filePath)) {
            properties.load(input);
        }
        load(properties);
    }

    /**
     * Keys are matched by long name only. A switch given a property value stores the raw text,
     * which getSwitch later reads as true only for 1, true, yes or on. No required-option check
     * runs here.
     */
    public void load(final Properties props) {
        props.forEach((key, value) -> {
            final Option opt = nameIndex.get(((String)key).toLowerCase());
            if (opt != null) {
                setOpt(opt, (String)value);
            }
            else {
                log.info("Ignoring unknown property {}", key);
            }
        });
    }

    /**
     * Accepts "--name [arg]", "-x [arg]", "-xVALUE" for an option taking an argument, and grouped
     * switches such as "-bc". With option a taking an argument and b, c switches, {"-afoo", "-bc"}
     * sets a to "foo" and b, c to "1". {"-a", "foo"} consumes the next element as the argument.
     */
    public void load(final String[] args) {
        for (int i = 0; i < args.length; i++) {
            final String arg = args[i];
            final Option opt;
            if (arg.startsWith("--")) {
                opt = nameIndex.get(arg.substring(2).toLowerCase());
                if (opt == null) {
                    throw new IllegalArgumentException(arg);
                }
            }
            else {
                // A bare "-" or a word without a dash is rejected; there are no positional
                // arguments.
                if (!arg.startsWith("-") || arg.length() <= 1) {
                    throw new IllegalArgumentException(arg);
                }

                char key = arg.charAt(1);
                opt = index.get(key);
                if (opt == null) {
                    throw new IllegalArgumentException(arg);
                }
                // Characters after the letter are the argument when the option takes one, else
                // more switch letters.
                if (arg.length() > 2) {
                    if (opt.hasArg) {
                        setOpt(opt, arg.substring(2));
                        continue;
                    }

                    setSwitch(opt);

                    // several switches combined in one argument
                    for (int j = 1; j < arg.length(); j++) {
                        // Starts at index 1, so the first letter is set a second time, which
                        // changes nothing; a letter that is unknown or takes an argument rejects
                        // the rest of the word.
                        key = arg.charAt(j);
                        final Option opt2 = index.get(key);
                        if (opt2 == null || opt2.hasArg) {
                            throw new IllegalArgumentException(arg.substring(j));
                        }
                        setSwitch(opt2);
                    }
                    continue;
                }
            }

            String optArg = null;
            // An option taking an argument that comes last gets null here, which setOpt turns into
            // a "Missing required argument" error; long-form switches also pass null and become
            // "1".
            if (opt.hasArg && i < args.length - 1) {
                optArg = args[++i];
            }

            setOpt(opt, optArg);
        }

        // Only options still without a value fail. An option with a default holds that value from
        // construction, so required plus default never triggers this; one missing option is
        // reported by its letter.
        index.values().stream().filter(o -> o.required && o.value == null)
            .findAny().ifPresent(o -> {
                throw new IllegalArgumentException(String.format("Missing required option: -%s", o.key));
            });
    }

    /**
     * For a switch, a null argument means "1"; a non-null one, which only properties supply, is
     * stored as given.
     */
    private void setOpt(final Option opt, final String arg) {
        if (opt.hasArg) {
            if (arg == null) {
                throw new IllegalArgumentException(String.format("Missing required argument for option: -%c", opt.key));
            }
            opt.value = arg;
        }
        else if (arg == null) {
            setSwitch(opt);
        }
        else {
            opt.value = arg;
        }
    }

    private void setSwitch(final Option opt) {
        opt.value = "1";
    }

    /**
     * Hidden options still parse and read back but are left out of usage text; with a null name,
     * the option is reachable only by its letter.
     */
    public void addOption(final char c, final String name, final String desc, final boolean hasArg, final String def, final boolean required, final boolean hidden) {
        final Option option = new Option(c, name, desc, hasArg, def, required);
        if (!hidden) {
            options.add(option);
        }
        index.put(c, option);
        if (name != null) {
            nameIndex.put(name.toLowerCase(), option);
        }
    }

    public void addOption(final char c, final String name, final String desc, final boolean hasArg, final String def, final boolean required) {
        addOption(c, name, desc, hasArg, def, required, false);
    }

    public void addOption(final char c, final String name, final String desc, final boolean hasArg) {
        addOption(c, name, desc, hasArg, null, false, false);
    }

    public void addOption(final char c, final String name, final String desc) {
        addOption(c, name, desc, false, null, false, false);
    }

    // returns user input or null if not entered; throws an exception if the option is not recognized
    public String getString(final char option) {
        final Option opt = index.get(option);
        if (opt != null) {
            return opt.value;
        }
        else {
            throw new NoSuchElementException(String.valueOf(option));
        }
    }

    // returns user input or default value if no input provided; throws an exception if the option is not recognized
    public String getString(final char option, final String def) {
        final String value = getString(option);
        return value == null ? def : value;
    }

    /**
     * The value must be instant text accepted by Instant.parse and is returned as epoch
     * milliseconds, or def when unset; unknown letters throw NoSuchElementException from
     * getString.
     */
    public long getDate(final char option, final long def) {
        try {
            final String value = getString(option);
            return value == null ? def : Instant.parse(value).toEpochMilli();
        }
        catch (DateTimeParseException e) {
            throw new IllegalArgumentException(String.format("Invalid date argument for option %c", option));
        }
    }

    public long getDate(final char option) {
        // 0 stands for "not given" here.
        return getDate(option, 0);
    }

    public boolean getSwitch(final char option) {
        final String value = getString(option);
        // Any other text, including "0", "false" or an unset option, reads as false.
        return value != null && (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"));
    }

    public int getInt(final char option, final int def) {
        // getString runs outside the try, so an unknown letter throws NoSuchElementException
        // rather than IllegalArgumentException.
        final String value = getString(option);
        try {
            return value == null ? def : Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format("Option %c requires a numeric argument", option));
        }
    }

    // returns true if the option is known and has a value
    public boolean isSet(final char option) {
        final Option opt = index.get(option);
        return opt != null && opt.value != null;
    }

    public void logOptions() {
        // Logs every option with a value by long name, hidden and defaulted ones included, in
        // HashMap order rather than declaration order.
        index.values().stream().filter(o -> o.value != null).forEach(o -> log.info("{}: {}", o.name, o.value));
    }

    // "Usage: <program name> <param list>\n<options>\n...."
    public String usage() {
        // A required option f named "file" taking an argument, plus an optional switch v, give
        // "Usage: prog -f file [-v]".
        final StringBuilder buf = new StringBuilder();
        buf.append("Usage: ");
        buf.append(program);

        for (final Option option : options) {
            buf.append(' ');
            if (!option.required) {
                buf.append("[");
            }
            buf.append("-");
            buf.append(option.key);
            if (option.hasArg) {
                buf.append(' ');
                buf.append(option.name == null ? "arg" : option.name);
            }
            if (!option.required) {
                buf.append("]");
            }
        }

        for (final Option opt : options) {
            // One help line per option: letter, argument name padded to 12 columns (blank for
            // switches), description, and the default if there is one.
            buf.append(String.format("\n-%c %-12s %s %s", opt.key, opt.hasArg ? (opt.name == null ? "arg" : opt.name) : "", opt.desc, (opt.def == null ? "" : String.format("(default is %s)", opt.def))));
        }

        return buf.toString();
    }

    /**
     * The value starts as the default, so a defaulted option counts as set and satisfies required.
     */
    static class Option {
        final char key;
        final String name;
        final String desc;
        final boolean hasArg;
        final String def;
        final boolean required;
        /**
         * Current value as text; null means neither given nor defaulted, and a set switch holds
         * "1".
         */
        String value;

        Option(final char key, final String name, final String desc, final boolean hasArg, final String def, final boolean required) {
            this.key = key;
            this.name = name;
            this.desc = desc;
            this.hasArg = hasArg;
            this.def = def;
            this.required = required;
            if (def != null) {
                value = def;
            }
        }
    }
}
