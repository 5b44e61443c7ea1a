package de.alritia.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Ein vertikales Farbverlaufhintergrund
 * 
 */
public class GradientPanel extends JPanel{
    protected UIDefaults uiDefaults;
    private boolean isOpaque = true;
    private boolean opaqueGradientCurs = true;
    private Color c1, c2; 
    private boolean colorChanged;
    private float heightScale = 0f;
    /**
     * Initialisiert ein <code>GradientPanel</code> mit den Einstellungen aus den UiMessages.
     */
    public GradientPanel(UiMessages uiMessages) {
        super();
        this.colorChanged = false;
        setUiMessages(uiMessages);
    
    }

    
    /**
     * Setzt durchsichtigen Hintergrund.
     * @param aFlag Wenn true, dann wird der Hintergrund gezeichnet. 
     */
    public void setOpaqueGradient(boolean aFlag) {
        isOpaque = aFlag;
    }


    /**
     * Stellt fest, ob der Hintergrund gezeichnet wird.
     * @return true, wenn der Hintergrund gezeichnet wird.
     */
    public boolean isOpaqueGradient() {
        return isOpaque;
    }

    
    /**
     * Zeichnet den Hintergrund und ruft anschliessend die geerbte Methode zum Zeichnen der Komponente auf.
     * @param aGC Das Grafik-Kontext, in dem gezeichnet wird. 
     */
    public void paint(Graphics aGC) {
        if (isOpaqueGradient()) {
            Graphics2D g2 = (Graphics2D) aGC;
            // The gradient starts at heightScale times the height and ends at the bottom edge, and
            // above the start GradientPaint fills with c1. Example: height 200 and scale 0.25
            // blend from y=50 to y=200. Scale 0 blends over the full height.
            g2.setPaint(new GradientPaint(0f, getHeight()*heightScale, c1, 0f, getHeight(), c2));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        // Children and borders are painted after the fill, so they stay on top of it.
        super.paint(aGC);
    }

    /**
     * Setzt erste und zweite Farbe des Verlaufes
     */

    public void setColor(Color color) {
        colorChanged = true;
        if(opaqueGradientCurs){
            c2 = color.darker().darker();
        }else{
            c2 = color;
        }
        c1 = color;
    }
    /**
     * Tauscht erste und zweite Farbe des Verlaufes
     */
    public void swapColors() {
        Color tmp = c1;
        c1 = c2;
        c2 = tmp;
    }
    /**
     * Setzt erste Farbe des Verlaufes
     */
    public void setColor1(Color c1){
        colorChanged = true;

        this.c1 = c1;
    }
    /**
     * Setzt zweite Farbe des Verlaufes
     */
    public void setColor2(Color c){
        colorChanged = true;

        c2 = c;
    }
    
    public void setScale(float scale){
        this.heightScale = scale;
    }


    public void setUiMessages(UiMessages uiMessages) {
        //ohne UiMessages die Standardwerte verwenden
        if(uiMessages==null)
            uiMessages = new UiMessages();

        uiDefaults = uiMessages.getUiDefaults();
        //setze nur wenn keine Farben zuvor gesetzt wurden
        if(!colorChanged){
            c1 = uiDefaults.getColor(UIDefaults.COLOR_PALETTE_BRIGHT);
            c2 = uiDefaults.getColor(UIDefaults.COLOR_PALETTE_MEDIUM);
        }
        super.setOpaque(uiDefaults.getFlag(UIDefaults.FLAG_OPAQUE));
        // This overwrites any value given to setOpaqueGradient. The gradient flag is separate from
        // the Swing opaque flag set above.
        isOpaque = uiDefaults.getFlag(UIDefaults.FLAG_OPAQUE_GRADIENT);
        opaqueGradientCurs = uiDefaults.getFlag(UIDefaults.FLAG_OPAQUE_GRADIENT_CURS);
    }
}
