// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/// The game client: its font, the screen it shows, the world it is in, and its window.
public class Minecraft {
    /// The window's size in GUI pixels, drawn at GUI scale 2.
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final int GUI_SCALE = 2;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public ClientLevel level;
    public Screen screen;
    private boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /// Leaves the world; the game then shows its title screen, which this stand-in has not.
    public void disconnectFromWorld(Component reason) {
        level = null;
        gui.setScreen(null);
    }

    /// Draws the current screen as one frame, with the mouse at the given GUI pixel.
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /// Shows the current screen in a window and hands it the window's mouse and keys, redrawing after each input,
    /// until the game stops, no screen is left or the window closes.
    public void run() throws InterruptedException {
        CountDownLatch closed = new CountDownLatch(1);
        JFrame frame = new JFrame("Minecraft");
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Point mouse = getMousePosition();
                GuiGraphicsExtractor graphics = mouse == null ? renderFrame(-1, -1) : renderFrame(mouse.x / GUI_SCALE, mouse.y / GUI_SCALE);
                g.drawImage(graphics.image(), 0, 0, GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, null);
            }
        };
        panel.setBackground(java.awt.Color.DARK_GRAY);
        panel.setPreferredSize(new Dimension(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE));
        panel.setFocusable(true);
        Consumer<Consumer<Screen>> input = event -> {
            if (screen != null) event.accept(screen);
            if (!running || screen == null) frame.dispose();
            else panel.repaint();
        };
        MouseAdapter mouse = new MouseAdapter() {
            private MouseEvent last;

            private MouseButtonEvent event(MouseEvent e) {
                int button = SwingUtilities.isRightMouseButton(e) ? 1 : SwingUtilities.isMiddleMouseButton(e) ? 2 : 0;
                return new MouseButtonEvent((double) e.getX() / GUI_SCALE, (double) e.getY() / GUI_SCALE, button);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                last = e;
                input.accept(shown -> shown.mouseClicked(event(e), e.getClickCount() == 2));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                double deltaX = (double) (e.getX() - last.getX()) / GUI_SCALE;
                double deltaY = (double) (e.getY() - last.getY()) / GUI_SCALE;
                last = e;
                input.accept(shown -> shown.mouseDragged(event(e), deltaX, deltaY));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                input.accept(shown -> shown.mouseReleased(event(e)));
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                input.accept(shown -> shown.mouseScrolled((double) e.getX() / GUI_SCALE, (double) e.getY() / GUI_SCALE, 0, -e.getPreciseWheelRotation()));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                panel.repaint();
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                int key = switch (e.getKeyCode()) {
                    case java.awt.event.KeyEvent.VK_ESCAPE -> 256;
                    case java.awt.event.KeyEvent.VK_ENTER -> 257;
                    case java.awt.event.KeyEvent.VK_BACK_SPACE -> 259;
                    default -> e.getKeyCode();
                };
                input.accept(shown -> shown.keyPressed(new KeyEvent(key)));
            }

            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                if (!Character.isISOControl(e.getKeyChar())) {
                    input.accept(shown -> shown.charTyped(new CharacterEvent(e.getKeyChar())));
                }
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                closed.countDown();
            }
        });
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        closed.await();
    }

    /// The in-game GUI, through which screens are opened.
    public class Gui {
        /// Shows the screen at the window's GUI size, or no screen for null.
        public void setScreen(Screen screen) {
            Minecraft.this.screen = screen;
            if (screen != null) screen.init(Minecraft.this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
