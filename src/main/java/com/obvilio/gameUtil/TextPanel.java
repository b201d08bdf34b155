/*
 * Shows one modal text display at a time on a fixed 240x320 screen: portrait dialog with
 * typewriter text, paged text, wrapped or centered messages, a list, a selection menu, bubble or
 * timed text, staggered captions, vertical text columns, a stat list and a value table. Each show
 * method sets state and its layout fields, and draw dispatches on state to a drawing routine,
 * usually followed by an input or timer handler. When a mode ends, executeSelectionCallback clears
 * the text buffers and hands selectedIndex to the listener registered by the latest getInstance
 * call.
 */
package com.obvilio.gameUtil;

import com.obvilio.effect.ParticleEffect;
import com.obvilio.engine.AnimationData;
import com.obvilio.engine.Sprite;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.other.ListScreen;
import com.obvilio.util.DrawUtil;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextPanel {
    private SelectionListener owner;
    /**
     * Chooses the mode in draw: 0 dialog, 1 paged text, 2 wrapped message, 3 text list, 4 centered
     * message, 5 selection menu, 6 bubble or timed text, 7 captions, 8 vertical text, 9 stat list,
     * 10 table; any other value draws nothing.
     */
    private int state;
    // 选择菜单背景位置
    private int menuBgX;
    private int menuBgY;
    private int selectedIndex;
    /**
     * Shared by the text list and the selection menu; both copy the caller's array in with
     * arraycopy, so callers may pass at most five entries.
     */
    private String[] textArray = new String[ 5 ];
    /**
     * Wrapped row count per list entry, filled by layoutTextList and reused for drawing and cursor
     * placement.
     */
    private int entryRows[] = new int[ 5 ];
    /**
     * Upper bound for the cursor: the text list stores lines - 1, while the selection menu stores
     * lines and its handler clamps to lastIndex - 1.
     */
    private int lastIndex;
    private int lines;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int textX;
    private int textY;
    private int txtHeight;
    private int charsPerRow;
    private String message;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int messageX;
    private int messageY;
    // 气泡位置
    private int bubbleX;
    private int bubbleY;
    private int messageCharsPerLine;
    private int messageLines;
    /**
     * Frames left before timed text closes itself; ignored while waitForKey is true.
     */
    private int bubbleTimer = 0;
    private boolean waitForKey = false;
    private int stayDelay;
    private int fadeInDelay;
    private int fadeOutDelay;
    private int gapDelay;
    private int textDelay;
    /**
     * Per-caption frames of visibility left, counted down only once that caption's stagger delay
     * has passed.
     */
    private int frameDurations[];
    private int frameCounters[];
    /**
     * Frame limit shared by the caption mode and the stat list; once elapsed exceeds it, the
     * callback fires.
     */
    private int maxDuration;
    private int elapsed;
    private int frames;
    private int firstGroupDuration;
    private int firstGroupCount;
    private int frameIds[];
    private int frameStart;
    private String[] frameTexts;
    private int row;
    private int col;
    private int bubbleFrame;
    private String[] pageLines = new String[ 30 ];
    private int pageLineCount;
    private int currentPage;
    private int pageCount;
    private int pageScrollBase;
    private int pageScrollOffset;
    private int pageAreaHeight;
    private int linesPerPage;
    private int pageLineHeight;
    private int pageContentY;
    private boolean pageWrapped;
    private String leftValues[] = new String[4];
    private String rightValues[] = new String[4];
    private String skillTitle;
    private String skillFooter;
    // 技能面板布局
    private int skillTitleX;
    private int skillTitleY;
    private int skillLabelX;
    private int skillLeftX;
    private int skillRightX;
    private int skillIconX;
    private int skillRowY;
    private int skillRowHeight;
    private int imgId;
    private int portraitFrame;
    // 打字机用的
    private String[] typeLines = new String[ 20 ];
    private int typeLineCnt;
    private int typeLine;
    private int typeCharIndex;
    private boolean lineDone;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int typeCharsPerLine;
    private int typeX;
    private int typeY;
    private int typeLinesPerPage;
    /**
     * 2 puts the portrait and the name on the left, 4 puts them on the right;
     * drawTypewriterContent also handles 1 and 3, which use a higher text row.
     */
    private int typeDirection;
    private String speakerName;
    private int nameX;
    private int nameY;
    private int nameAreaHeight;
    /**
     * While true, characters keep being revealed but keys are ignored, so the dialog cannot
     * advance or close.
     */
    private boolean closing;
    private static TextPanel singleton;
    private String[] paragraphs;
    private int[][] frameData;
    private boolean finished;
    private int wordIndex;
    private int scrollX;
    private int scrollY;
    private int variant; // 0:滚动文字 1:帧数据文字
    private ParticleEffect pe;
    // 表格用的
    private int tableY;
    private int tableRowHeight;
    private int tableLabelX;
    private int tableValueX;
    private int tableBonusX;
    private String[] tableLabels;
    private int[] tableValues;
    private int[] tableBonuses;
    private int tableIconX;
    private int[] tableColors;

    //------------------------------------------------------------------------------------------------
    //绘制
    //------------------------------------------------------------------------------------------------

    public final void draw(Graphics g) {
        // A skipped frame neither draws nor runs the input handler, so no key is consumed that
        // frame.
        if (GameState.isFrameSkipped()) {
            return;
        }

		switch (state) {
			// 对话
			case 0: {
				drawDialog(g);
				updateTypewriterAnimation();
				break;
			}

			// 分页文本
			case 1: {
				drawMultiPageText(g);
				handleMultiPageInput();
				break;
			}

			// 折行文本
			case 2: {
				drawWrappedMessage(g);
				handleMessageInput();
				break;
			}

			case 3: {
				drawTextList(g);
				handleTextListInput();
				break;
			}

			case 4: {
				drawBoldText(g);
				handleMessageInput();
				break;
			}

			case 5: {
				drawTextSelectionMenu(g);
				handleTextSelectionMenu();
				break;
			}

			// 气泡文本
			case 6: {
				drawTimedText(g);
				handleTimedText();
				break;
			}

			// 帧图片，完成之后隐藏
			case 7: {
				// Captions have no input handler; drawFrameImage ends the mode itself once its
				// frame budget runs out.
				drawFrameImage(g);
				break;
			}

			// 竖排文字
			case 8: {
				drawBottomTextBar(g);
				handleBottomTextBar();
				break;
			}

			case 9: {
				// The stat list likewise ends itself when elapsed passes maxDuration, 18, so it
				// stays for 19 frames.
				drawSkillSelection(g);
				break;
			}

			// 表格，等待点击
			case 10: {
				drawTable(g);
				handleTablePlayerInput();
				break;
			}

			default:
				break;
		}
    }

    private final void executeSelectionCallback() {
        // The listener is copied before reset clears the field; reset leaves selectedIndex alone,
        // so the listener still receives the chosen index.
        SelectionListener owner = this.owner;
        reset();
        owner.onIndexSelected(selectedIndex);
    }

    /**
     * Clears the listener, message, caption and paragraph data and every text buffer, but keeps
     * state, counters, layout and selectedIndex.
     */
    public final void reset() {
        this.owner = null;

        message = null;

        frameData = null;
        paragraphs = null;

        int i = 0;
        while (i < 20) {
            typeLines[i] = null;
            i++;
        }

        i = 0;
        while (i < 30) {
            pageLines[i] = null;
            i++;
        }

        i = 0;
        while (i < 5) {
            textArray[i] = null;
            i++;
        }
    }

    private final void prepareCanvas(Graphics g) {
        g.setColor(0xFDFDFD);
        g.setClip(0, 0, 240, 320);
    }

    private final void pollInput() {
        // Each handler calls this straight after reading the pressed key, and each show method
        // calls it at the end.
        InputHandler.getInstance().resetKeys();
    }


    public final void showTextList(String[] text) {
		initTextList(text, 2);
	}

    private final void initTextList(String[] text, int align) {
        state = 3;
        selectedIndex = 0;
        lines = text.length;
        // The list cursor may reach the last entry, unlike the selection menu, which stores lines
        // here.
        lastIndex = lines - 1;
        System.arraycopy(text, 0, textArray, 0, text.length);
        layoutTextList(align);
        // Dims the screen behind the list before the first draw.
        DrawUtil.fillMask(0x362B65, 64);
        pollInput();
    }

    private final void layoutTextList(int align) {
		// Leaves a 12-pixel margin on each side; a 12-pixel font gives (240 - 24) / 12 = 18
		// characters per row.
		charsPerRow = ((240 - (12 << 1)) / DrawUtil.fontWidth);
		textX = 25;
		txtHeight = DrawUtil.fontHeight;

		for (int i = 0; i < lines; i++) {
			entryRows[i] = textArray[i].length() / charsPerRow;

			// Rounds up: a 20-character entry at 18 per row needs 1 + 1 = 2 rows, while an empty
			// entry gets 0 rows.
			if ((textArray[i].length() % charsPerRow) != 0) {
				entryRows[i] += 1;
			}
		}

		int totalRows = 0;

		for (int i = 0; i < lines; i++) {
			totalRows += entryRows[i];
		}

		int totalTextH = (totalRows * txtHeight);
		listX = 0;
		listWidth = 240;
		// Text height plus one margin above and one below.
		listHeight = totalTextH + (DrawUtil.getMargin() << 1);
		// showTextList passes 2, so the list box sits flush with the bottom of the screen.
		listY = alignOffset(align, listHeight);
		textY = (listY + DrawUtil.getMargin());
	}

    // 0:顶部 1:居中 2:底部
    private final int alignOffset(int align, int size) {
		switch (align) {
			case 0:
				return 0;

			case 1:
				// Centers vertically; a 100-pixel box starts at (320 - 100) / 2 = 110.
				return ((320 - size) >> 1);

			case 2:
				return (320 - size);

			default:
				return 0;
		}
    }

    private final void drawTextList(Graphics g) {
        if (GameState.isFrameSkipped()) {
            return;
        }

		drawPaperBg(g);
		int tempY = textY;

		for (int i = 0; i < lines; i++) {
			DrawUtil.drawWrappedText(g, textX, tempY, DrawUtil.fontWidth, txtHeight, textArray[i],
					0, charsPerRow, entryRows[i], 0xFDFDFD);

			tempY += (entryRows[i] * txtHeight);
		}

		// Entries may span several rows, so the cursor's y comes from the rows of all the entries
		// above it.
		int rowsAbove = 0;

		// The sum counts the rows of the entries above the selected one.
		for (int i = 0; i < selectedIndex; i++) {
			rowsAbove += entryRows[i];
		}

		// The cursor sits halfway down the selected entry's first row; with entries of 2 and 1
		// rows, a 16-pixel height and selectedIndex 1 it lands at textY + 32 + 8.
		DrawUtil.drawCursor(g, textX, textY + rowsAbove * txtHeight
                + (txtHeight >> 1));
    }

    private final void handleTextListInput() {
		InputHandler keyHandler = InputHandler.getInstance();
		int keys = keyHandler.getKeyPressed();
        pollInput();

		// 1 上移，4 确认，7 下移
		switch (keys) {
			case 1:
				// Pressing up at index 0 first gives -1, which the max clamps back to 0.
				selectedIndex = Math.max(0, --selectedIndex);
				break;
			case 4:
				executeSelectionCallback();
				break;
			case 7:
				selectedIndex = Math.min(lastIndex, ++selectedIndex);
				break;
			default:
				break;
		}
    }

    private final void handleTextSelectionMenu() {
		InputHandler keyHandler = InputHandler.getInstance();
		int keys;

		// 取消时选中最后一项
		if (keyHandler.isCancelPressed()) {
			// Cancel selects the final entry: lastIndex equals the entry count here, so lastIndex
			// - 1 is the last index.
			selectedIndex = lastIndex - 1;
            executeSelectionCallback();
		} else if (keyHandler.isConfirmPressed()) {
            // Confirm fires with the highlighted entry and returns before the pressed key is read.
            executeSelectionCallback();
            pollInput();
            return;
		}

		keys = keyHandler.getKeyPressed();
        pollInput();

		switch (keys) {
			case 1:
				selectedIndex = Math.max(0, --selectedIndex);
				break;
			case 4:
                executeSelectionCallback();
				break;
			case 7:
				// Clamps to the last entry, because showSelectItem stores lastIndex as the entry
				// count.
				selectedIndex = Math.min(lastIndex - 1, ++selectedIndex);
				break;
			default:
				break;
		}
    }

    public final void showBubble(String channelMsg) {
		bubbleTimer = 0;
		// A bubble stays until key 4 is pressed; it has no countdown.
		waitForKey = true;
		state = 6;
		setBubbleMessage(channelMsg);
		pollInput();
    }

    public final void showTimedText(String text, int duration) {
		// The duration is counted in draw calls; handleTimedText decrements it once per frame.
		bubbleTimer = duration;
		waitForKey = false;
		state = 6;
		setBubbleMessage(text);
		pollInput();
    }

    /**
     * The array is read up to its first null. firstGroupSize is the size of the first group, which
     * is shown before the rest.
     */
    public final void showFrames(String[] texts, int firstGroupSize) {
		state = 7;
		frameStart = 0;
		// Every array is sized to texts.length, but the loop stops at the first null, so later
		// slots stay unused.
		frameDurations = new int[ texts.length ];
		frameCounters = new int[ texts.length ];
		frameIds = new int[ texts.length ];

		for (int i = 0; i < frameDurations.length; i++) {
			frameDurations[ i ] = 15;
			frameCounters[ i ] = 0;

			// This branch writes frameIds[0..4] on every pass, so texts needs at least five slots.
			if (firstGroupSize > 0) {
				frameIds[ 0 ] = 5;
				frameIds[ 1 ] = 6;
				frameIds[ 2 ] = 7;
				frameIds[ 3 ] = 5;
				frameIds[ 4 ] = 5;

				if (texts[ i ] != null) {
					// Until a null is met, the run is timed as if one followed this entry.
					if (i < 3) {
						maxDuration = (15 + (i * 3));
					} else {
						maxDuration = (30 + (i * 3));
					}

					continue;
				} else {
					// The first null decides the run length: a null at index 0 gives 0, and a null
					// at index 2 gives 15 + 1 * 3 = 18 frames.
					if (i == 0) {
						maxDuration = 0;
						break;
					} else if ((i < 4) && (i > 0)) {
						maxDuration = (15 + ((i - 1) * 3));
						break;
					} else {
						maxDuration = (30 + ((i - 1) * 3));
						break;
					}
				}
			} else {
				// Without a first group every caption uses pose 6.
				frameIds[ i ] = 6;

				if (texts[ i ] == null) {
					if (i == 0) {
						maxDuration = 0;
						break;
					} else {
						// With three captions followed by a null, the loop sets 20, 15, 18 and
						// finally 15 + 2 * 3 = 21 frames.
						maxDuration = (15 + ((i - 1) * 3));
						break;
					}
				}

				if (i == 0) {
					maxDuration = 20;
				} else {
					maxDuration = (15 + ((i - 1) * 3));
				}
			}
		}

		frames = 0;
		elapsed = 0;
		// The first group stays 3 frames longer per entry. firstGroupSize 2 gives 15 + 6 = 21 frames.
		firstGroupDuration = (frameDurations[ 0 ] + (firstGroupSize * 3));
		stayDelay = 15;
		fadeInDelay = stayDelay;
		fadeOutDelay = stayDelay;
		gapDelay = stayDelay;
		textDelay = stayDelay;
		frameTexts = texts;
		row = 2;
		col = 0;
		firstGroupCount = firstGroupSize;
    }

    private void drawFrameImage(Graphics g) {

		// With a first group, captions from 0 to firstGroupCount are drawn until frames passes
		// firstGroupDuration, then the rest from firstGroupCount to the end; without one, all
		// captions are drawn together.
		int start = 0;
		int end = firstGroupCount;

		if (firstGroupCount > 0) {
			if (++frames > firstGroupDuration) {
				start = firstGroupCount;
				end = frameDurations.length;
			}
		} else {
			end = frameDurations.length;
		}

		for (int i = start; i < end; i++) {
			if (frameTexts[ i ] != null) {
				int offset = 0;

				// Offsets restart at 0 for the second group, so its first caption takes the top
				// slot; offset 1 draws the sprite at y 106 + 53 = 159.
				if (start > 0) {
					offset = (i - start);
				} else {
					offset = i;
				}

				// 逐个延迟出现
				if ((frameCounters[ i ]++ > (offset * 3))
						&& ((--frameDurations[ i ]) > 0)) {
					// A caption reaches here only when its counter has passed offset * 3 (offset 2
					// first draws on its eighth call) and its 15-frame duration is not spent;
					// because of the &&, the duration only counts down after the delay, so each
					// caption shows for 14 frames.
					DrawUtil.frameSprite.drawPose(g, 120, (106 + (offset * 53)),
							frameIds[ i ],
                            0, 0);
					g.setClip(0, 0, 240, 320);

					DrawUtil.drawString(g, frameTexts[ i ],
                            120, (96 + (offset * 53)), Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				// An empty first caption ends the mode at once.
				if (i == 0) {
                    executeSelectionCallback();
                    return;
				}

				// Captions after the first null are never drawn.
				break;
			}
		}

		elapsed++;

		// Ends the mode once the run length worked out in showFrames has passed, whether or not
		// every caption has finished.
		if (elapsed > maxDuration) {
            executeSelectionCallback();
		}
    }

    private final void drawWrappedMessage(Graphics g) {
        DrawUtil.drawWrappedText(g, messageX, messageY, DrawUtil.fontWidth,
                DrawUtil.fontHeight, message, 0, messageCharsPerLine, messageLines, 0xFDFDFD);
    }

    private final void handleMessageInput() {
        int key = InputHandler.getInstance().getKeyPressed();
        pollInput();

		switch (key) {
			case 4:
				// Shared by the wrapped message and the centered message; only key 4 closes them.
				executeSelectionCallback();
				break;
			default:
				break;
		}
    }

    private final void drawTimedText(Graphics g) {
        DrawUtil.frameSprite.drawPose(g, bubbleX, bubbleY,
                bubbleFrame, 0, 0);
		g.setClip(0, 0, 240, 320);
		// The bubble sprite is drawn first so the black text lands on top of it.
		g.setColor(0x000000);

        DrawUtil.drawString(g, message, messageX, messageY,
                (Graphics.HCENTER | Graphics.TOP));
    }

    private final void handleTimedText() {
		InputHandler inputHandler = InputHandler.getInstance();

		// The skip key closes the bubble in either mode, then clears the keys and returns without
		// reading another key.
		if (inputHandler.isSkipPressed()) {
            executeSelectionCallback();
            pollInput();
            return;
		}

		int key = inputHandler.getKeyPressed();
        pollInput();

		if (waitForKey) {
			// 等待确认
			if (key == 4) {
                executeSelectionCallback();
			}
		} else {
			// 倒计时
			if ((--bubbleTimer) < 0) {
				bubbleTimer = 0;
                executeSelectionCallback();
			}
		}
    }

    private void setBubbleMessage(String text) {
        message = text;

		// 按文字长度选择气泡大小
		if ((message.length() > 5) && (message.length() <= 8)) {
			bubbleFrame = 6;
		} else if (message.length() > 8) {
			bubbleFrame = 7;
		} else {
			bubbleFrame = 5;
		}

		bubbleX = 120;
		bubbleY = 106;
		messageX = 120;
		// The text baseline sits 9 pixels above the bubble's anchor.
		messageY = bubbleY - 9;
    }

    private final void initFont() {
        if (GameState.isFrameSkipped()) {
            return;
        }

		// If the frame is skipped during construction, this stays 0, and displayMessage then
		// centers an empty width.
		messageCharsPerLine = 8;
    }

    private void initSkillList() {
		skillTitleX = 120;
		skillTitleY = 64;
		skillLabelX = 60;
		// With the label at 60, the columns fall at 100 for left values, 135 for icons and 165 for
		// right values.
		skillLeftX = skillLabelX + 40;
		skillIconX = skillLabelX + 75;
		skillRightX = skillLabelX + 105;
		skillRowY = skillTitleY + 50;
		skillRowHeight = DrawUtil.lineSpacing;
    }

    public final void showSkillList(String[] names) {
		state = 9;
		skillFooter = null;
		elapsed = 0;
		maxDuration = 18;
		// Layout of names: index 0 is the title, 1 to 4 the left column, 5 to 8 the right column,
		// and 9 an optional footer, so at least nine entries are required.
		skillTitle = names[ 0 ];

		int i;

		for (i = 0; i < this.leftValues.length; i++) {
			this.leftValues[ i ] = names[ (i + 1) ];
		}

		for (i = 0; i < this.rightValues.length; i++) {
			this.rightValues[ i ] = names[ (i + 1 + this.leftValues.length) ];
		}

		if (names.length > 9) {
			skillFooter = names[ 9 ];
		}

		pollInput();
    }

    private final void drawSkillSelection(Graphics g) {
        prepareCanvas(g);

		int rowY = skillRowY;

		DrawUtil.frameSprite.drawPose(g, 120, skillTitleY + 8,
				5, 0, 0);

		if (skillFooter != null) {
			// The background pose depends on whether a footer line must fit.
			DrawUtil.frameSprite.drawPose(g, 120, skillRowY + 38,
					4, 0, 0);
		} else {
			DrawUtil.frameSprite.drawPose(g, 120, skillRowY + 38,
					25, 0, 0);
		}

		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);

		DrawUtil.drawString(g, skillTitle, skillTitleX, skillTitleY,
				(Graphics.TOP | Graphics.HCENTER));

		// Rows follow GameText.statLabels but read leftValues and rightValues by the same index,
		// so there can be at most four labels.
		for (int i = 0; i < GameText.statLabels.length; i++) {
			DrawUtil.iconSprite.drawFrame(g, skillIconX, rowY,
					11, Graphics.TOP | Graphics.LEFT);

            DrawUtil.drawBorderedString(g, GameText.statLabels[ i ],
                    skillLabelX, rowY, (Graphics.LEFT | Graphics.TOP), 0,
                    0xFFFFFF);

			g.setClip(0, 0, 240, 320);

			g.setColor(0x000000);
            DrawUtil.drawString(g, leftValues[ i ],
                    skillLeftX, rowY, (Graphics.TOP | Graphics.LEFT));
            DrawUtil.drawString(g, rightValues[ i ],
                    skillRightX, rowY, (Graphics.TOP | Graphics.LEFT));

			rowY += skillRowHeight;
		}

		if (skillFooter != null) {
            DrawUtil.drawString(g, skillFooter, skillLabelX, rowY,
					(Graphics.TOP | Graphics.LEFT));
		}

		elapsed++;

		if (elapsed > maxDuration) {
            executeSelectionCallback();
		}
    }

    private final void drawMultiPageText(Graphics g) {
        drawMultiPageLayout(g);
    }

    private final void drawMultiPageLayout(Graphics g) {
        int start;
        int end;

        prepareCanvas(g);

		int y = pageContentY;
		int perPage = linesPerPage;

		if ((currentPage == 0) && pageWrapped) {
			// When pageWrapped is set, the first page loses 12 pixels of its area and so holds
			// fewer lines.
			perPage = ((pageAreaHeight - 12) / pageLineHeight);
		}

		start = (currentPage * perPage);
		end = Math.min(start + perPage, pageLineCount);

		if ((currentPage == 0) && pageWrapped) {
			// The two steps net to a downward shift of half a font height on the wrapped first
			// page.
			y -= 5;
			y += (DrawUtil.fontHeight / 2) + 5;
		}

		DrawUtil.frameSprite.drawPose(g, 120, 120,
				4, 0, 0);
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);

		// Uses != rather than <, so end must never be below start.
		for (int i = start; i != end; i++) {
            DrawUtil.drawString(g, pageLines[ i ],
					120, y, (Graphics.TOP | Graphics.HCENTER));
			y += pageLineHeight;
		}
    }

    private final void handleMultiPageInput() {
        int key = InputHandler.getInstance().getKeyPressed();
        pollInput();

		switch (key) {
			case 4:
				// Each confirm moves on one page; reaching pageCount fires the callback instead of
				// drawing past the last page.
				currentPage += 1;

				if (currentPage == pageCount) {
                    executeSelectionCallback();
				}

				break;
			default:
				break;
		}
    }

    public final void displayMessage(String string) {
		state = 4;
		panelW = 120;
		panelX = ((240 - panelW) / 2);
		// Centers the 8-character text inside the 120-wide panel; a 12-pixel font gives (120 - 96)
		// / 2 = 12, so messageX = 60 + 12 = 72.
		int offset = (panelW - (messageCharsPerLine * DrawUtil.fontWidth)) / 2;
		messageX = (panelX + offset);
		panelH = (DrawUtil.fontHeight * 3);
		// Puts the single text row half a font height above the screen's vertical center.
		messageY = (160 - (DrawUtil.fontHeight / 2));
		panelY = ((320 - panelH) >> 1);
		message = string;
		pollInput();
    }

    public final void showMsgWithPortrait(int imgId, String speaker,
            String text, int frameIndex, int alignMode) {
		state = 0;
		this.imgId = imgId;
        speakerName = speaker.trim();
		portraitFrame = frameIndex;

		// Alignment modes 1 and 2 map to the left layout and 3 and 4 to the right; any other value
		// keeps the previous call's direction.
		switch (alignMode) {

			case 1:
			case 2:
				typeDirection = 2;

				break;

			case 3:
			case 4:
				typeDirection = 4;

				break;

			default:
				break;
		}

		AnimationData.loadAnimation(this.imgId, 2);
		// Wrapping has to come before resetTypingPosition, because the reset points at chunk 0 of
		// the new text.
		wrapTypewriterText(text);
		resetTypingPosition();
		pollInput();

        // Clears any closing flag left from an earlier dialog, so keys work again.
        setClosing(false);
    }

    private final void resetTypingPosition() {
        // Set to -1 so that moveToNextLine's increment lands on chunk 0.
        this.typeLine = -1;
        moveToNextLine();
    }

    private final boolean hasMoreLines() {
        if (GameState.isUpdateSkipped()) {
            return false;
        } else {
            // With three chunks this is true on chunks 0 and 1, so the third confirm on a finished
            // chunk 2 closes the dialog.
            return typeLine < (typeLineCnt - 1);
        }
    }

    private final void moveToNextLine() {
        typeLine += 1;
        typeCharIndex = 0;
        lineDone = false;
    }

    // 按每段可容纳的字数切分对话文本
    private final void wrapTypewriterText(String text) {
        if (GameState.isUpdateSkipped()) {
            return;
        } else {
            text = DrawUtil.formatText(text);
            typeLineCnt = 0;
            int len = text.length();
            // One chunk fills a whole page: 17 characters over 2 lines gives 34, and an
            // 80-character text splits into 34, 34 and 12.
            int charsPerWrap = typeCharsPerLine * typeLinesPerPage;

            int start = 0;
            int end;

            // The do-while stores at least one chunk, so empty text still gives a valid
            // typeLines[0].
            do {
                end = Math.min(start + charsPerWrap, len);
                typeLines[ typeLineCnt++ ] = text.substring(start, end);
                start = end;
            } while (end < len);

            return;
        }
    }

    private final void layoutTypewriter() {
		try {
			int padding = 2;
			// Three font rows plus padding: a 16-pixel font gives 48 + 6 + 4 + 5 = 63, so dialogY
			// = 257.
			int dialogH = DrawUtil.fontHeight * 3 + 6 + padding * 2 + 5;
			int marginX = 0;
			dialogHeight = dialogH;
			dialogY = 320 - dialogHeight;
			dialogWidth = 240 - marginX * 2;
			dialogX = marginX;
			nameAreaHeight = 3 + DrawUtil.fontHeight;
			nameX = dialogX + DrawUtil.fontWidth;
			nameY = dialogY + padding;
			// With that 63-pixel dialog and a 19-pixel name area this is (63 - 19 - 4) / 16 = 2
			// lines per page.
			typeLinesPerPage = (dialogHeight - nameAreaHeight - 4) / DrawUtil.fontHeight;
			typeY = dialogY + nameAreaHeight + padding;
			typeX = nameX + 5;
			// Same left and right inset as typeX: a 12-pixel font gives typeX 17 and (240 - 34) /
			// 12 = 17 characters per line.
			typeCharsPerLine = ((240 - typeX * 2) / DrawUtil.fontWidth);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    private final void drawDialog(Graphics g) {
        // Order matters: the background is drawn first, then the portrait and name, then the text
        // on top.
        drawPaperBg(g);
        drawCharacterImage(g);
        drawTypewriterContent(g);
    }

    private void drawBoldText(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);

		DrawUtil.drawString(g, message, 120, messageY, (Graphics.TOP | Graphics.HCENTER));
    }

    private void drawTextSelectionMenu(Graphics g) {
        DrawUtil.frameSprite.drawPose(g, menuBgX, menuBgY,
                15, 0, 0);
		g.setClip(0, 0, 240, 320);

		int y = textY;

		for (int i = 0; i < lines; i++) {
			// The highlighted entry is drawn with an orange fill and white border; the others are
			// drawn in plain black.
			if (selectedIndex == i) {
                DrawUtil.drawBorderedString(g, textArray[ i ],
						120, y, (Graphics.TOP | Graphics.HCENTER), 0xFF7200, 0xFFFFFF);
			} else {
				g.setColor(0x000000);
                DrawUtil.drawString(g, textArray[ i ],
						120, y, (Graphics.TOP | Graphics.HCENTER));
			}

			y += txtHeight;
		}
    }

    //绘制主对话框边框
    private final void drawPaperBg(Graphics g) {
        DrawUtil.drawPanelBackground(g, 0, dialogY, 240, dialogHeight);
		g.setClip(0, 0, 240, 320);

		int x1 = 12;
		int x2 = 240 - x1;
		int cornerOffset = 6;

        // The colored rules stacked from dialogY - 1 up to dialogY - 6 form the top border, and
        // one more line runs along the bottom screen row.
        g.setColor(0x132636);
        g.drawLine(x1, dialogY - 1, x2, dialogY - 1);
        g.setColor(0xA8DEFF);
        g.drawLine(x1, dialogY - 2, x2, dialogY - 2);

        g.setColor(0x132636);
        g.drawLine(x1, dialogY - 3, x2, dialogY - 3);
        g.setColor(0x4279DA);
        g.drawLine(x1, dialogY - 4, x2, dialogY - 4);

        g.setColor(0xA8DEFF);
        g.drawLine(x1, dialogY - 5, x2, dialogY - 5);
        g.setColor(0x132636);
        g.drawLine(x1, dialogY - 6, x2, dialogY - 6);

        g.setColor(0xA8DEFF);
		g.drawLine(x1, 319, x2, 319);

		Sprite sprBord = Sprite.loadSprite(125, 2);
		sprBord.draw(g, sprBord.getFrameWidth(4), (dialogY - cornerOffset),
				0x80000004);
		sprBord.draw(g, sprBord.getFrameWidth(4),
				(dialogY + sprBord.getFrameHeight(4)) - cornerOffset,
				0x80000005);
		sprBord.draw(g, sprBord.getFrameWidth(4),
				324,
				0xC0000004);
		sprBord.draw(g, (240 - sprBord.getFrameWidth(4)),
				(dialogY - cornerOffset), 4);
		sprBord.draw(g, (240 - sprBord.getFrameWidth(4)),
				(dialogY - cornerOffset) + sprBord.getFrameHeight(4),
				5);
		sprBord.draw(g, (240 - sprBord.getFrameWidth(4)),
				324,
				0x40000004);
    }

    private final void drawCharacterImage(Graphics g) {
		g.setClip(0, 0, 240, 320);

		// 对话头像
		if (imgId != -1) {
			AnimationData data = AnimationData.loadAnimation(imgId, 2);

			switch (typeDirection) {
				case 2:
					data.drawPose(g, 3,
							(dialogY - 5), portraitFrame, 0, 0);
					break;

				case 4:
					data.drawPose(g, 240,
							(dialogY - 5),
							portraitFrame | 0x80000000, 0, 0);
					break;

				default:
					break;
			}
		}

		// 说话人名字
		switch (typeDirection) {
			case 2:
				g.setClip(0, 0, 240, 320);
                g.setColor(0xFC8C04);

                DrawUtil.drawString(g, speakerName, nameX, nameY,
						(Graphics.LEFT | Graphics.TOP));
				break;

			case 4:
				g.setClip(0, 0, 240, 320);
                g.setColor(0xFC8C04);
                // On the right layout the name is right-aligned at the same inset from the right
                // edge as nameX from the left.
                DrawUtil.drawString(g, speakerName, (240 - nameX), nameY,
						(Graphics.RIGHT | Graphics.TOP));
				break;

			default:
				break;
		}
    }

    private final void drawTypewriterContent(Graphics g) {
        if (GameState.isFrameSkipped()) {
            return;
        } else {
            int startX = typeX;

            switch (typeDirection) {
                case 3:
                    // lineDone takes the drawing routine's result, which updateTypewriterAnimation
                    // checks before it advances.
                    lineDone =
                            DrawUtil.drawTypewriterText(g, startX,
                                    (80 - (320 - typeY)),
                                    DrawUtil.fontWidth, DrawUtil.fontHeight,
                                    typeLines[ typeLine ],
                                    typeCharIndex, typeCharsPerLine,
                                    0xFDFDFD, typeLine);

                    break;

                case 1:
                    lineDone =
                            DrawUtil.drawTypewriterText(g, startX,
                                    (80 - (320 - typeY)),
                                    DrawUtil.fontWidth, DrawUtil.fontHeight,
                                    typeLines[ typeLine ], typeCharIndex,
                                    typeCharsPerLine,
                                    0xFDFDFD, typeLine);

                    break;

                case 2:
                    lineDone =
                            DrawUtil.drawTypewriterText(g, startX, typeY, DrawUtil.fontWidth,
                                    DrawUtil.fontHeight,
                                    typeLines[ typeLine ], typeCharIndex,
                                    typeCharsPerLine,
                                    0xFDFDFD, typeLine);

                    break;

                case 4:
                    lineDone =
                            DrawUtil.drawTypewriterText(g, startX, typeY, DrawUtil.fontWidth,
                                    DrawUtil.fontHeight,
                                    typeLines[ typeLine ],
                                    typeCharIndex, typeCharsPerLine,
                                    0xFDFDFD, typeLine);

                    break;

                default:
                    break;
            }

            return;
        }
    }

    private final void updateTypewriterAnimation() {
		// One more character is revealed every frame, even while closing.
		typeCharIndex += 1;

		if (closing) {
			return;
		}

		InputHandler keyHandler = InputHandler.getInstance();
		int keys = keyHandler.getKeyPressed();
		pollInput();

		switch (keys) {
			case 4:
				// 确认键加速显示
				typeCharIndex += 5;

				if (lineDone) {
					if (hasMoreLines()) {
						moveToNextLine();
					} else {
                        executeSelectionCallback();
					}
				}

				break;
			default:
				break;
		}
    }

    public final void setClosing(boolean value) {
        this.closing = value;
    }

    public static final TextPanel getInstance(SelectionListener callback) {
        if (singleton == null) {
			singleton = new TextPanel();
		}

        // Every call replaces the listener, so the last caller before a mode ends receives its
        // callback.
        singleton.setOwner(callback);

		return singleton;
    }

    private final void setOwner(SelectionListener callback) {
        this.owner = callback;
    }

    public final void showSelectItem(String[] names, int imgId) {
		state = 5;
		selectedIndex = 0;
		lines = names.length;
		// Stored as the entry count; handleTextSelectionMenu subtracts one wherever it needs the
		// last index.
		lastIndex = lines;

		System.arraycopy(names, 0, textArray, 0, names.length);

		textX = 120;
		txtHeight = DrawUtil.lineSpacing;
		textY = 94;
		menuBgX = 120;
		menuBgY = 64;

		pollInput();
    }

    private TextPanel() {
        // Must run first: the dialog layout sets the chars per line and lines per page that
        // wrapTypewriterText needs.
        this.layoutTypewriter();
		this.initFont();
		this.initSkillList();
    }

    public String[] splitCommas(String str) {
        Vector v = new Vector();
        String temp = "";

		// Splitting stops at a comma in position 0: "a,b" gives {"a","b"}, but "a,,b" gives {"a",
		// ",b"} and ",a" stays whole.
		while (str.indexOf(",") > 0) {
			temp = str.substring(0, str.indexOf(","));
			str = str.substring(temp.length() + 1, str.length());

            v.addElement(temp);
		}

        v.addElement(str);

        String[] arr = new String[ v.size() ];
		v.copyInto(arr);

        return arr;
    }

    public final void showScrollText(String name) {
		wordIndex = 0;
		state = 8;
		finished = false;
		paragraphs = splitCommas(name);
		// Starts off the left edge by two font widths per paragraph; 3 paragraphs with a 12-pixel
		// font begin at -72.
		scrollX = ((-paragraphs.length) * DrawUtil.fontWidth) * 2;
		scrollY = 30;
		variant = 0;

        pe = ParticleEffect.getInstance(240, 320, 0, 0);
        DrawUtil.fillMask(0x362B65, 85);
    }

    public final void showFrameTalk(int[][] frames) {
		wordIndex = 0;
		state = 8;
		finished = false;
		variant = 1;
		frameData = frames;
		// Glyph columns are placed from x 200 leftward, one glyph-sprite width pair per column.
		scrollX = 200;
		scrollY = 29;
    }

    public final void drawBottomTextBar(Graphics g) {
		if (pe != null) {
			DrawUtil.drawPanelBackground(g, 0, 0, 240,
					320);
			pe.render(g);
			pe.update(0, 0);
		}

		if ((paragraphs != null) && (paragraphs.length <= 6)) {
			int x = 190;

			// Each paragraph becomes one column revealed over 35 frames, from x 190 leftward; with
			// 3 paragraphs, finished turns true when wordIndex reaches 105.
			if ((!finished) && ((++wordIndex) / 35) > (paragraphs.length - 1)) {
				finished = true;
			}

			// 每 35 帧显示一列
			for (int i = 0; i < (wordIndex / 35); i++) {
                DrawUtil.drawVerticalChars(g,
                        paragraphs[ i ].toCharArray(),
						x, scrollY, 35);
                x -= (DrawUtil.fontWidth * 2);
			}

			// The column still being revealed shows wordIndex % 35 characters.
			if (!finished) {
                DrawUtil.drawVerticalChars(g,
						paragraphs[ wordIndex / 35 ].toCharArray(), x, scrollY,
						wordIndex % 35);
			}
		} else {
			if (variant == 1) {
				int x = scrollX;

				if ((!finished)
						&& ((++wordIndex) / 35) > (frameData.length - 1)) {
					finished = true;
				}

				for (int i = 0; i < (wordIndex / 35); i++) {
                    DrawUtil.drawGlyphs(g, frameData[ i ],
							x, scrollY, (Graphics.TOP | Graphics.RIGHT), 35);
					x -= (Sprite.getSprite(127)
							.getFrameWidth(0) * 2);
				}

				if (!finished) {
                    DrawUtil.drawGlyphs(g,
							frameData[ wordIndex / 35 ], x, scrollY,
                            (Graphics.TOP | Graphics.RIGHT),
							wordIndex % 35);
				}
			} else {
				int x = scrollX;

				int columnOffset = DrawUtil.fontWidth;

				// With more than six paragraphs the whole block slides right 2 pixels per frame;
				// once past x 240 it is marked finished and jumps back to its start.
				if (scrollX > 240) {
					finished = true;
					scrollX = ((-paragraphs.length) * DrawUtil.fontWidth) * 2;
				} else {
					scrollX += 2;
				}

				// The last paragraph is drawn leftmost, so reading right to left follows paragraph
				// order.
				for (int i = paragraphs.length - 1; i >= 0; i--) {
                    DrawUtil.drawVerticalText(g, paragraphs[ i ].toCharArray(),
							x + columnOffset, 30);
                    columnOffset += (DrawUtil.fontWidth * 2);
				}
			}
		}

		g.setClip(0, 0, 240, 320);

        DrawUtil.drawBorderedString(g, GameText.skipLabel, 240, 320,
				(Graphics.BOTTOM | Graphics.RIGHT), 0xFFFFFF, 0xFF);
    }

	private final void handleBottomTextBar()
	{
		InputHandler inputHandler = InputHandler.getInstance();
		int keys = inputHandler.getKeyPressed();

		switch (keys)
		{
			// Key code 131072 ends the mode at once in every variant.
			case 131072:
                executeSelectionCallback();
				pollInput();
				return;
			default:
				break;
		}

		// Finished text closes itself, except the glyph variant, which waits for that key.
		if ((finished) && (variant != 1))
		{
            executeSelectionCallback();
		}
	}

    public void showRowsByLevel(String[] names, int[] values, int[] bonuses,
            int[] itemColors) {
        state = 10;

		tableLabelX = 50;
		tableValueX = tableLabelX + 40;
		// Columns fall at 50 for labels, 90 for values, 130 for icons and 170 for bonuses.
		tableBonusX = tableLabelX + 120;
		tableY = 50;
		tableRowHeight = DrawUtil.lineSpacing;
		// The value, bonus and color arrays are read by label index, so each must be at least as
		// long as names.
		tableLabels = names;
		tableValues = values;
		tableBonuses = bonuses;
		tableIconX = tableLabelX + 80;
		tableColors = itemColors;
    }

    private final void drawTable(Graphics g) {
        prepareCanvas(g);

		int y = tableY;

        DrawUtil.frameSprite.drawPose(g, 120, (tableY + 90),
				24, 0, 0);

		g.setClip(0, 0, 240, 320);

		for (int i = 0; i < tableLabels.length; i++) {
            DrawUtil.iconSprite.drawFrame(g, tableIconX, y,
					11, (Graphics.TOP | Graphics.LEFT));

            DrawUtil.drawBorderedString(g, tableLabels[ i ],
					tableLabelX, y, (Graphics.LEFT | Graphics.TOP), 0,
                    0xFFFFFF);

			g.setColor(0x000000);

            DrawUtil.drawString(g, ("" + tableValues[ i ]), tableValueX,
                    y, (Graphics.TOP | Graphics.LEFT));

			// Each bonus is drawn in its own color from tableColors.
			g.setColor(tableColors[ i ]);

            DrawUtil.drawString(g, ("" + tableBonuses[ i ]), tableBonusX,
					y, (Graphics.TOP | Graphics.LEFT));

			y += tableRowHeight;
		}
    }

    private final void handleTablePlayerInput() {
        int key = InputHandler.getInstance().getKeyPressed();
        pollInput();

		// 等待点击
		if (key == 4) {
            executeSelectionCallback();
		}

		// Key code 131072 leaves the table open but calls ListScreen.resetMode.
		if (key == 131072)
		{
			ListScreen.resetMode();
		}
    }

}
