package oracle.dbtools.cmdline;

import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A question on the console: a heading, options numbered from 1 or named by a letter, and an
 * instruction. It asks again until the answer is an option, or, without options, not blank; an
 * empty answer takes the default. A password is read hidden and given in its stored form,
 * {@code "@" + Passwords.goingOut(password)}.
 */
public class Prompt {

    /**
     * How the answer is read.
     */
    public enum Type {
        /**
         * A password, read without showing it and never kept in the prompt.
         */
        TRANSIENT_PASSWORD
    }

    private final Translatable heading;
    private final Translatable instruction;
    private final Type type;
    private final Map<String, Option> options;

    private Prompt(Builder builder) {
        this.heading = builder.heading;
        this.instruction = builder.instruction;
        this.type = builder.type;
        this.options = new LinkedHashMap<>(builder.options);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String prompt(CommandConsole console) throws IOException {
        return prompt(console, null);
    }

    /**
     * Asks until the answer is good; an option is given as its number or its upper case letter.
     *
     * @param defaultValue the answer to an empty line, or null for none
     * @throws EOFException when the input ends first
     */
    public String prompt(CommandConsole console, String defaultValue) throws IOException {
        if (heading != null) {
            console.println(heading);
        }
        for (Map.Entry<String, Option> option : options.entrySet()) {
            console.println("  [" + option.getKey() + "] " + option.getValue().label);
        }
        String question = (instruction == null ? "Choose" : instruction.toString())
                + (defaultValue == null ? "" : " [" + defaultValue + "]") + ": ";
        while (true) {
            String answer = type == Type.TRANSIENT_PASSWORD ? console.readPassword(question) : console.readLine(question);
            if (answer == null) {
                throw new EOFException("The input ended before an answer to: " + question);
            } else if (type == Type.TRANSIENT_PASSWORD) {
                if (!answer.isEmpty()) {
                    return "@" + Passwords.goingOut(answer);
                }
                continue;
            }
            answer = answer.isBlank() && defaultValue != null ? defaultValue : answer.trim();
            if (options.isEmpty() ? !answer.isEmpty() : options.containsKey(answer.toUpperCase(Locale.ROOT))) {
                return options.isEmpty() ? answer : answer.toUpperCase(Locale.ROOT);
            }
        }
    }

    /**
     * The settings given with the option, or null when there is no such option.
     */
    public Map<String, String> getOptionSettings(String choice) {
        Option option = options.get(choice.toUpperCase(Locale.ROOT));
        return option == null ? null : option.settings;
    }

    private static final class Option {
        private final Translatable label;
        private final Map<String, String> settings = new LinkedHashMap<>();

        private Option(Translatable label, String... keyValuePairs) {
            this.label = label;
            for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                settings.put(keyValuePairs[i], keyValuePairs[i + 1]);
            }
        }
    }

    /**
     * Builds a {@link Prompt}.
     */
    public static final class Builder {

        private Translatable heading;
        private Translatable instruction;
        private Type type;
        private final Map<String, Option> options = new LinkedHashMap<>();
        private int numbered;

        private Builder() {
        }

        public Builder headingInstruction(Translatable heading) {
            this.heading = heading;
            return this;
        }

        public Builder instruction(Translatable instruction) {
            return instruction(instruction, null);
        }

        public Builder instruction(Translatable instruction, Type type) {
            this.instruction = instruction;
            this.type = type;
            return this;
        }

        /**
         * Adds the option chosen by the letter, with its settings as name, value pairs. The
         * callers' flag has no use here.
         */
        public Builder addAlphaOption(String letter, Translatable label, boolean flag, String... keyValuePairs) {
            options.put(letter.toUpperCase(Locale.ROOT), new Option(label, keyValuePairs));
            return this;
        }

        /**
         * Adds the option chosen by the next number, with its settings as name, value pairs.
         */
        public Builder addOption(Translatable label, String... keyValuePairs) {
            options.put(String.valueOf(++numbered), new Option(label, keyValuePairs));
            return this;
        }

        public Prompt build() {
            return new Prompt(this);
        }
    }
}
