package oracle.dbtools.cmdline.io;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Where a command shows its messages and reads its answers: a line reader and a print stream, or
 * the terminal, which reads passwords without showing them.
 */
public class CommandConsole {

    private final Console terminal;
    private final BufferedReader in;
    private final PrintStream out;

    public CommandConsole(BufferedReader in, PrintStream out) {
        this(null, in, out);
    }

    private CommandConsole(Console terminal, BufferedReader in, PrintStream out) {
        this.terminal = terminal;
        this.in = in;
        this.out = out;
    }

    /**
     * Standard input and output, through the terminal where there is one.
     */
    public static CommandConsole system() {
        return new CommandConsole(System.console(), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public void println(Object message) {
        out.println(message);
    }

    public void printToCommandLine(String message) {
        println(message);
    }

    /**
     * Shows the prompt and reads a line; null at the end of the input.
     */
    public String readLine(String prompt) throws IOException {
        if (terminal != null) {
            return terminal.readLine("%s", prompt);
        }
        out.print(prompt);
        out.flush();
        return in.readLine();
    }

    /**
     * Shows the prompt and reads a line, without showing it on a terminal; null at the end of the
     * input.
     */
    public String readPassword(String prompt) throws IOException {
        if (terminal != null) {
            char[] password = terminal.readPassword("%s", prompt);
            return password == null ? null : new String(password);
        }
        return readLine(prompt);
    }
}
