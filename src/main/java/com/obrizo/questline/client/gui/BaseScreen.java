/*
 * Shared frame for the mod's screens: init sizes and centres a panel, then calls initContent.
 * render draws the backdrop, panel and title, then renderContent, and widgets last so they sit on
 * top. rebuild reruns the same sequence with an empty widget list.
 */
package com.obrizo.questline.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base des ecrans QuestLine : panneau centre + titre. Les sous-classes
 * implementent initContent() (widgets) et renderContent() (contenu), inseres entre le panneau et
 * les boutons.
 */
public abstract class BaseScreen extends Screen {

    /**
     * Panel bounds, recomputed on every init and read by subclasses.
     */
    protected int panelX;
    protected int panelY;
    protected int panelW;
    protected int panelH;
    private final int maxW;
    private final int maxH;

    protected BaseScreen(Component title, int maxW, int maxH) {
        super(title);
        this.maxW = maxW;
        this.maxH = maxH;
    }

    @Override
    protected final void init() {
        // The panel keeps 10 px from each edge when the window is small; 440 x 360 on a 400 x 300
        // screen gives 380 x 280 at (10, 10).
        panelW = Math.min(maxW, width - 20);
        panelH = Math.min(maxH, height - 20);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        initContent();
    }

    protected abstract void initContent();

    protected abstract void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.screenBackground(g, width, height);
        GuiTheme.panel(g, panelX, panelY, panelW, panelH);
        GuiTheme.header(g, font, panelX, panelY, panelW, title);
        renderContent(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Reconstruit les widgets de l'ecran et recalcule le panneau. */
    protected void rebuild() {
        // Widgets are cleared first; otherwise init would add duplicates.
        clearWidgets();
        init();
    }

    /**
     * Empty because render paints its own backdrop; isPauseScreen returning false leaves the game
     * running while the screen is open.
     */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }
}
