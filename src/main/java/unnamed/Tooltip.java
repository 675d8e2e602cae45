/*
 * Draws a popup box of text lines with a pointer triangle that runs down to an anchor point. show
 * sizes the box to its widest line and places it near the anchor, moving it left or above when it
 * would leave the screen. showText wraps one string into a box of given width at a fixed top.
 * paint then draws the last laid-out box while it is visible. The line array and anchor are
 * static, so every instance shares them, and hiding any instance drops the lines until the next
 * show or showText.
 */
package unnamed;

public final class Tooltip
{

    private GridLayout box;
    
    private short boxWidth = 60;
    private short boxHeight = 60;
    private short marginX = 3;
    private short marginY = 3;

    /**
     * Shared by every instance; setVisible(false) nulls it, and paint draws nothing while it is
     * null or empty.
     */
    public static String[] lines;
    
    /**
     * show sets this true and showText sets it false; when true, paint draws the first line in
     * highlightColor.
     */
    private static boolean highlightFirst;
    private int highlightColor = 0x17CFA;
    
    private boolean visible;
    
    /**
     * Worked out once at construction from the initial 60 (1000 / 60 = 16, 40 * 100 / 60 = 66);
     * the size changes in show and showText do not recompute it.
     */
    private short[] frameStyle = {
        (short)(1000 / boxWidth), 
        (short)((boxWidth - 20) * 100 / boxWidth),
        (short)(1000 / boxWidth)
     };
    
    private short[] frameStyleAlt = {
        (short)(1000 / boxHeight), 
        (short)((boxHeight - 20) * 100 / boxHeight),
        (short)(1000 / boxHeight)
     };
    
    /**
     * Apex of the pointer triangle, shared by all instances and set by show and showText.
     */
    private static short anchorX;
    private static short anchorY;
    
    public Tooltip(){}
    
    public final void setVisible(boolean visible)
    {
        this.visible = visible;
        if(!this.visible)
        {
            Tooltip.lines = null;
        }
    }

    public final boolean isVisible()
    {
        return this.visible;
    }
    
    /**
     * With flag false the colour becomes 0, but show still sets highlightFirst, so the first line
     * is then drawn with colour 0 rather than the normal text colour.
     */
    public final void setHighlight(boolean flag, int i)
    {
        if(flag)
        {
            this.highlightColor = i;
        }else
        {
            this.highlightColor = 0;
        }
    }

    public final void paint()
    {
        if(lines == null || lines.length == 0 || !visible)
        {
            
        }else
        {
        // Background
        Draw.drawRoundRect(
                box.getCell(2, 2).x,
                box.getCell(2, 2).y, 
                boxWidth,
                boxHeight,
                17,
                17,
                0x8D5A2D
             );
        
        // Pointer
        short x = Tooltip.anchorX;
        short y = Tooltip.anchorY;
        
        // The pointer's base runs from the middle of the box's bottom edge to a quarter width in
        // from its right edge, one pixel below the box.
        int x1 =   box.getCell(2, 2).right - (boxWidth >> 2);
        int y1 =   box.getCell(2, 2).bottom + 1;

        int x0 =   box.getCell(2, 2).x + (boxWidth >> 1);
        int y0 =   box.getCell(2, 2).bottom + 1;

        Draw.fillTriangle(x, y, x1, y1, x0, y0, 0xF8F0D0);
        // Pointer edges
        Draw.drawLine(x, y, x0, y0 - 1, 0x8D5A2D);
        
        Draw.drawLine(x, y, x1, y1 - 1, 0x8D5A2D);
        
        // Filled one pixel inside the darker round rect drawn first, so that rect stays visible as
        // a border.
        Draw.fillRoundRect(
                box.getCell(2, 2).x + 1,
                box.getCell(2, 2).y + 1, 
                boxWidth - 1,
                boxHeight - 1,
                17, 
                17, 
                0xF8F0D0);
        

        if(lines != null)
        {
            for(int i = 0; i < lines.length; i++)
            {
                int color = 0x7C3F2C;
                if(i == 0 && highlightFirst)
                {
                    color = highlightColor;
                }
                
                if(lines[i] != null)
                {
                    // Each line starts 6 pixels in from the box corner, one font height below the
                    // last, which matches the 12 pixels of padding added in show.
                    Draw.drawString(lines[i], 
                            box.getCell(2, 2).x + 6,
                            box.getCell(2, 2).y + 6 + GameConfig2.fontHeight * i, 
                            color, 
                            20);
                }
            }
         }
        }
    }
    
    public final void show(String[] lines, short anchorX, short anchorY)
    {
        if(lines == null)
        {
            return;
        }

        Tooltip.highlightFirst = true;
        int offsetX;
        int offsetY = 0;
        
        Tooltip.anchorX = anchorX;
        Tooltip.anchorY = anchorY;
        
        if(lines != null)
        {
            int maxWidth = 0;
            for(int i = 0; i < lines.length; i++)
            {
                // Null entries are skipped when measuring width but still count toward boxHeight.
                if(lines[i] != null)
                {
                    if(i == 0)
                    {
                        maxWidth = GameConfig2.defaultFont.stringWidth(lines[i]);
                    }

                    if(maxWidth < GameConfig2.defaultFont.stringWidth(lines[i]))
                    {
                        maxWidth = GameConfig2.defaultFont.stringWidth(lines[i]);
                    }
                }
            }

            Tooltip.lines = lines;
            this.boxWidth = (short)(maxWidth + 12);
            this.boxHeight = (short)(12 + GameConfig2.fontHeight * lines.length);
        }

        // Move the box left or up when it would leave the screen.
        if(Tooltip.anchorX + this.boxWidth + 17 > GameConfig2.screenWidth)
        {
            // The box would cross the right edge, so it goes left of the anchor and the anchor
            // shifts 22 pixels left. This offset survives only when the box also goes above the
            // anchor.
            offsetX = -(this.boxWidth + 17);
            Tooltip.anchorX -= 22;
        }else
        {
            offsetX = -4;
        }
        
        if(Tooltip.anchorY + this.boxHeight + 17 > GameConfig2.screenHeight)
        {
            // The box would cross the bottom edge, so it sits wholly above the anchor.
            offsetY = -(this.boxHeight + 8) - 17;
        }else
        {
            // Worked case: anchorX 100, boxWidth 80, screen 240 gives 197 ≤ 240, so offsetX is -20
            // and the box's left edge is at 80.
            if(Tooltip.anchorX + this.boxWidth + 17 > GameConfig2.screenWidth)
            {
                offsetX = -boxWidth;
            }else
            {
                offsetX = -(boxWidth >> 2);
            }
        }
        
        // Keeps the box from starting at or left of x 6 by putting its left edge at 0.
        if(Tooltip.anchorX + offsetX <= 6)
        {
            offsetX = -Tooltip.anchorX;
        }
        
        this.box = 
            new GridLayout(
                    (short)(Tooltip.anchorX + offsetX), 
                    (short)(Tooltip.anchorY + offsetY),
                    this.boxWidth, 
                    this.boxHeight,
                    this.marginY, 
                    this.marginX, 
                    this.frameStyleAlt,
                    this.frameStyle);
    }

    /**
     * The box's left edge is h and its top is fixed at 40; text is wrapped to fit inside w.
     */
    public final void showText(String text, int h, int ay, int w, int hid)
    {
        Tooltip.highlightFirst = false;
        
        Tooltip.anchorX = (short)h;
        Tooltip.anchorY = (short)40;
        
        this.boxWidth = (short)w;
        this.boxHeight = (short)hid;
        
        if(text != null)
        {
            // The height grows to fit the wrapped lines but never drops below hid. A null text
            // keeps whatever lines are already shared.
            Tooltip.lines = TextRenderer.wrapText(text, this.boxWidth - 6 ) ;
            this.boxWidth = (short)w;
            short textHeight = (short) (12 + GameConfig2.fontHeight * lines.length);
            this.boxHeight = (short)(hid > textHeight ? hid : textHeight);
        }
        
        this.box = 
            new GridLayout(
                    Tooltip.anchorX, 
                    Tooltip.anchorY,
                    this.boxWidth, 
                    this.boxHeight,
                    this.marginY, 
                    this.marginX, 
                    this.frameStyleAlt, 
                    this.frameStyle
             );
        
        // After the box is built, anchorY ends at its bottom edge (40 + boxHeight), which is where
        // paint puts the pointer apex.
        Tooltip.anchorY += this.boxHeight;
    }

    /** Other names of setVisible and showText. */
    public final void setEnabled(boolean visible)
    {
        setVisible(visible);
    }

    public final void setActive(boolean visible)
    {
        setVisible(visible);
    }

    public final void setText(String text, int h, int ay, int w, int hid)
    {
        showText(text, h, ay, w, hid);
    }
}
