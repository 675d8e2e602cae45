/*
 * Contract for screen components that can be shown, painted, updated each frame and activated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget 
{
  void setVisible(boolean visible);
  void paint(Graphics g);
  void update(int delta);
  void activate();
  void deactivate();
}
