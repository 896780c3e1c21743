// Stand-in host: where the stand-in Minecraft prints what each player (or the server console) is shown.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Every line a player or the console is shown, printed as "[name] text" and kept for the tests. */
public final class Console {
    public static PrintStream out = System.out;
    private static final List<String> LINES = new ArrayList<>();

    private Console() {}

    public static synchronized void show(String who, String text) {
        String line = "[" + who + "] " + text;
        LINES.add(line);
        out.println(line);
    }

    /** The lines shown since the last call, and forgets them. */
    public static synchronized List<String> drain() {
        List<String> copy = new ArrayList<>(LINES);
        LINES.clear();
        return copy;
    }
}
