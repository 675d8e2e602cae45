/*
 * Shows a loading screen with a background, a centred animated sprite, a progress bar and a
 * randomly chosen tip that scrolls inside a two-line box. Constructing it stores the static
 * instance and runs activate, which switches the display to GameMain, pauses it, disables its
 * input, resets progress and loads both sprites. Each update call moves progress toward
 * targetProgress, capped at 100. At 100 it asks ChatPanel to close layer 6 on every call. On a
 * slow connection it also re-sends a pending network request that has waited over 60 seconds.
 */
package unnamed;

import game.CMidlet;

import javax.microedition.lcdui.Graphics;

// tentang tampilan halaman loading
public final class LoadingScreen implements Widget {
	private int targetProgress;	//total
	private int progress;	//sekarang
	private int progressStep = 1;  //step naik
	private byte frameIndex; //indexframe



	private int frameTimer;  //ketahan / timer
	private AnimatedSprite centerSprite;		//animasi di tengah layar
	private AnimatedSprite headSprite;		//ikon di ujung progress bar
	
	private int scrollPos;

	/**
	 * Lines of the chosen tip wrapped to lineWidth; stays null when GameContext has no loading
	 * lines, and paint then skips the tip box.
	 */
	private String[] tips;

	private int lineWidth;
	private int scrollOffset;		// y = start + scrollOffset
	/**
	 * Milliseconds left before the tip starts scrolling; update counts it down by elapsed.
	 */
	private int scrollDelay;
	
	private static LoadingScreen instance;
	
////////////////////////////////////////////////////
	public static LoadingScreen getInstance() {
		return instance;
	}
	/**
	 * The newest instance replaces any earlier one in the static field until deactivate clears it.
	 */
	public LoadingScreen() {
		instance = this;	
		activate();
	}

	public final void deactivate() {
		instance = null;
	}
	public final void setVisible(boolean state) {
	}
	
	///BERJALAN SAAT OBJEK AKTIF//
	public final void paint(Graphics g) {
		int lColor = 0xd3943e;
		int bColor = 0x836945;
		
		//latar
		Draw.fillRect(0, 0, GameConfig2.screenWidth,GameConfig2.screenHeight,lColor);
		//border
		Draw.drawRect(0, 0, GameConfig2.screenWidth,GameConfig2.screenHeight,bColor);

		//animasi tengah
		if (this.centerSprite != null) {
			this.centerSprite.paint(g, GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2);
		}
		
		//BAR PROGRESS
		short xposbar = (short)(GameConfig2.screenWidth - 40);
		short startx = 20;
		short ypos = (short)((GameConfig2.screenHeight / 3) * 2);

		// Fill width in pixels for the current percentage; for example, screenWidth 240 gives
		// xposbar 200, and progress 50 gives 190 * 50 / 100 = 95.
		short curl = (short)((xposbar - 10) * this.progress / 100);
		if (curl < 0)
		{
			curl = 0;
		}

		Draw.fillRoundRect(startx, ypos, xposbar, 20, 4, 4, 0xFFFFFF);
		Draw.drawRoundRect(startx + 1, ypos + 1, xposbar - 2, 20 - 2, 4, 4, bColor);
		Draw.fillRoundRect(startx + 1, ypos + 1, xposbar - 2, 20 - 2, 4, 4, lColor);

		// bayangan kotak
		int lineColor0 = 0x1bc2f9;
		int lineColor1 = 0x58f7fd;
		int lineColor2 = 0x087ca2;
		
		Draw.fillRect(startx + 2, ypos + 2, curl - 3, 17, lineColor0);
		Draw.drawLine(startx + 2, ypos + 3, startx + curl - 2, (int)(ypos + 3), lineColor1);
		Draw.drawLine(startx + 2, ypos + 20 - 2, startx + curl - 2, ypos + 20 - 2, lineColor2);
		
		//HEAD PROGRESS
		if (this.headSprite != null) {
			// Head icon sits 5 px past the right end of the fill, so it moves with progress.
			this.headSprite.paint(g, startx + curl + 5, ypos + 20);
		}
		
		//TIPS
		int centerY = (GameConfig2.screenHeight / 3) * 2 + 20 + GameConfig2.screenHeight / 20;
		int cX = GameConfig2.screenWidth >> 1;
		int packW;
		int packH;
		int i, x, y;

		packW = GameConfig2.screenWidth;
		packH = GameConfig2.fontHeight * 2;

		if (tips != null)
		{
			// set clip agar teks tidak keluar batas
			Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
			// Resetting the clip first and then narrowing it keeps tip text from drawing outside
			// the box under the bar.
			Draw.setClip(0, centerY, packW, packH);

			if (scrollDelay <= 0)
			{
				// Efek scrolling vertikal (Sederhana)
				int totalHeight = tips.length * GameConfig2.fontHeight;
				// Scrolls only when the text is taller than the box; for example, 4 lines at
				// fontHeight 12 is 48 px against a 24 px box.
				if (totalHeight > packH)
				{
					scrollOffset -= 2; // Kecepatan scroll
					// Once the last line has moved above the box, the text restarts from the box's
					// bottom edge.
					if (scrollOffset < -totalHeight)
					{
						scrollOffset = packH;
					} // Reset scrolling
				}
			}

			for (i = 0; i < tips.length; i++) {
				x = cX;
				y = centerY + (i * GameConfig2.fontHeight) + scrollOffset;	
				Draw.drawString(tips[i], x, y, 0, 17);
			}

			Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
		}
	}
	public final void update(int elapsed) {
	
		if (this.centerSprite != null) {
			this.centerSprite.update();
		}

		if (this.headSprite != null) this.headSprite.update();

		//ANIM KEDIPIN
		if (this.frameTimer > 0) {
			this.frameTimer -= elapsed;
		} else {
			// Restarts the 200 ms timer and steps frameIndex through 0 to 3.
			this.frameTimer = 200;
			this.frameIndex = (byte)(this.frameIndex + 1);
			if (this.frameIndex > 3) {
				this.frameIndex = 0;
			}
		}
		
		//PROGRES BAR NAIK
		if (this.progress < this.targetProgress && this.progress < 100) {
			// With progressStep 1, progress rises one percent per update, so going from 0 to 100
			// takes 100 calls.
			this.progress += this.progressStep;
			if (this.progress > 100) {
				this.progress = 100;
			}
		} else if (this.progress >= 100) {
			//SELESAI lOADING
			ChatPanel.getInstance().closeLayer(6);
		}

		//koneksi lambat: proses ulang setelah lebih dari 60 detik
		if(GameConfig2.connectionMode != 1) {
			if (NetworkManager.getInstance().retryTime == 0) {
				long delta = System.currentTimeMillis() - NetworkManager.getInstance().lastTimestamp;
		            // A pending request older than 60000 ms is marked waiting and processed again.
		            if (NetworkManager.getInstance().pending && delta > 60000) {
		                NetworkManager.getInstance().waiting = true;
		 				NetworkManager.getInstance().processPending();
		                }
			}
		}
			if (this.scrollDelay > 0) {
				this.scrollDelay -= elapsed;
			}
	
	}
	
	////////PUBLIC///////
	public final void setTargetProgress(int targetProgress) {
		// The target only ever rises. When it does, progress jumps to the old target; for example,
		// progress 10 with target 30 raised to 60 becomes progress 30, target 60.
		if (this.targetProgress < targetProgress) {
			this.progress = this.targetProgress;
			this.targetProgress = targetProgress;
		}
	}
	
	public final void activate() {
			CMidlet.display.setCurrent(GameMain.getInstance());
			GameMain.getInstance().setPaused(true);
			GameMain.getInstance().setInputEnabled(false);

			targetProgress = 0;
			progress = 0;

			frameTimer = 200;
			
			frameIndex = 0;

			//data untuk animasi
			this.centerSprite = ImageLoader.loadSprite(2, ImageLoader.resolvePath("loading1", "loading1"), "loading1",
					"loading1", "ui");
			// loadSprite must return a sprite here, because setSequence is called on it without a
			// null check.
			this.centerSprite.setSequence(0);
			//data animKECIL
			this.headSprite = ImageLoader.loadSprite(2, ImageLoader.resolvePath("loading", "loading"), "loading",
					"loading", "ui");
			

			scrollPos = 0;

			this.headSprite.setSequence(0);
			
			if(GameContext.getInstance().loadingLines != null) {
				int i = GameContext.getInstance().lineCount;
				String text = GameContext.getInstance().loadingLines[ArrayUtil.randomIndex(0, i)];
				// Tips are wrapped to the same width as the progress bar.
				lineWidth = (short)(GameConfig2.screenWidth - 40);
				tips = TextRenderer.wrapText(text, lineWidth);
				scrollOffset = 0;
				
				//dalam detik, konversi ke ms
				scrollDelay = GameContext.getInstance().loadingSeconds * 1000; 
			}
		
			//cek jika sudah ada layar tujuan
			if (GameMain.getInstance().pendingScreen != null) {
				//MERUBAH KELUAR LOADING
				ChatPanel.getInstance().closeLayer(7);
			}
	}
}
