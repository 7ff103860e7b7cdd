// Stand-in host (not the real game): the README's example: one local op player types commands on standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the world (run/world by default) and joins one player at op level 4, then runs each
 * non-blank input line as a command, ticks once and prints the new chat, the new toasts and the
 * open screen's text.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run/world"));
        ServerPlayer player = host.join(args.length > 1 ? args[1] : "Dev", 4);
        host.tick(1);
        int chatSeen = player.chat.size();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Questline stand-in ready. Type commands such as /questline list (Ctrl+D to stop).");
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.command(player, line.trim());
            host.tick(1);
            List<String> chat = Host.chat(player);
            for (String c : chat.subList(chatSeen, chat.size())) System.out.println("[chat] " + c);
            chatSeen = chat.size();
            for (String t : host.newToasts()) System.out.println("[toast] " + t.replace("\n", " / "));
            if (host.screen() != null) {
                System.out.println("[screen " + host.screen().getClass().getSimpleName() + "]");
                for (String text : host.frame()) if (!text.isBlank()) System.out.println("  " + text);
            }
        }
        host.stop();
    }
}
