// Stand-in for Minecraft's KeyboardHandler (not the real game): an in-memory clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }

    public String getClipboard() { return clipboard; }
}
