#!/usr/bin/env python3
"""Writes the blank placeholder resources under src/main/resources.

The first commit ships no images, animation data or maps, but the code loads them by name
(ImageLoader: an image is "/" + folder + "/" + name + ".png", an animation "/" + folder + "/" +
name without a suffix). Each placeholder here is transparent or one flat colour, with no drawn
content, at the size the code cuts it into, and each animation has as many sequences and frames
as the code asks for. Every entry names the code that needs it.

Animation data is in the format AnimationData.readData reads (big-endian DataInputStream):
  short, UTF; byte A, A x (short firstFrame, short lastFrame); short F, F x (short partGroup,
  byte ticks, short, short); short P (4 x parts); short G, G x (short n, n x (short region,
  short dx, short dy, byte flags)); short R, byte S, S x (short n, n x (short x, short y,
  short w, short h)); then the arc, line, rect, round rect and extra counts, all 0.
Here every sequence runs over the same frames 0..frames-1, every frame draws part group 0,
and group 0 is one part showing the whole image (region 0).

Numeric ids (prop, states, skill, sys, npc, decorate, building, pet, equip, weapon, hair,
naked, equipeffect, weaponattack, weaponeffect) exist for 1 and 2 only, plus the defaults the
code names literally: the stand-in server must use only those ids.

Run: python3 tools/placeholders.py   (from the project root, or from anywhere)
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

CLEAR = None          # fully transparent
GROUND = 0x5a8a3c     # map tile set
BODY = 0x3c64b4       # clothes (the visible body of every role)
NPC = 0xb4783c        # NPC bodies
FACE = 0xf0c828       # chat emoticons

IDS = (1, 2)          # numeric ids the stand-in world may use


# ---------------------------------------------------------------- writers

def png(width, height, colour=CLEAR):
    """An RGBA PNG of one flat colour (or transparent)."""
    if colour is None:
        pixel = b"\0\0\0\0"
    else:
        pixel = bytes(((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, 255))
    raw = b"".join(b"\0" + pixel * width for _ in range(height))

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def animation(width, height, sequences=1, frames=1, dx=0, dy=0):
    """Animation data: `sequences` sequences over the same `frames` frames, one part each."""
    out = struct.pack(">h", 0) + struct.pack(">H", 0)          # short, UTF ""
    out += struct.pack(">b", sequences)
    out += struct.pack(">hh", 0, frames - 1) * sequences       # sequences
    out += struct.pack(">h", frames)
    out += struct.pack(">hbhh", 0, 1, 0, 0) * frames           # frames: group 0, 1 tick
    out += struct.pack(">h", 4)                                 # part shorts
    out += struct.pack(">h", 1)                                 # part groups
    out += struct.pack(">h", 1) + struct.pack(">hhhb", 0, dx, dy, 0)
    out += struct.pack(">h", 1) + struct.pack(">b", 1)          # regions, region lists
    out += struct.pack(">h", 1) + struct.pack(">hhhh", 0, 0, width, height)
    out += struct.pack(">hhhhh", 0, 0, 0, 0, 0)                 # arcs, lines, rects, rrects, extra
    return out


def write(path, data):
    full = os.path.join(ROOT, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def image(folder, name, width, height, colour=CLEAR):
    write("/%s/%s.png" % (folder, name), png(width, height, colour))


def sprite(folder, name, sequences=1, frames=1, width=16, height=16, colour=CLEAR,
           dx=0, dy=0, anim=None):
    """A sprite: the image folder/name.png and the animation folder/anim (anim defaults to name)."""
    image(folder, name, width, height, colour)
    write("/%s/%s" % (folder, name if anim is None else anim),
          animation(width, height, sequences, frames, dx, dy))


# ---------------------------------------------------------------- images

IMAGES = [
    # folder, name, width, height[, colour]   -- who needs it
    ("loading", "softkey", 54, 96),        # MenuScreen.paint: rows 54x24 at y = flag*24, flags 0..3
    ("logo", "splash", 16, 16),            # MenuScreen.setState(0): GameConfig2.splashName/splashGroup
    ("logo", "17game", 16, 16),            # MenuScreen.setState(0): logo, drawn centred
    ("loading", "role_land1", 16, 16),     # MenuScreen role select: selected slot icon
    ("loading", "role_land2", 16, 16),     # MenuScreen role select: other slot icon
    ("loading", "accountNum", 288, 15),    # MenuScreen.drawNumber: 36 glyphs 8x15 (0-9, a-z)
    ("loading", "gou", 16, 16),            # MenuScreen login: "save password" tick
    ("ui", "ear", 8, 20),                  # MenuPanel.drawTitleBar: its height is the bar height
    ("ui", "sys_icon", 16, 16),            # CharacterScreen: buildingIcon
    ("ui", "done", 16, 16),                # CharacterScreen: doneIcon
    ("ingame", "num9", 70, 9),             # GameScreen target HP digits: 10 glyphs 7x9
    ("ingame", "digit", 31, 5),            # GameScreen.drawNumber, skill bar: 10 glyphs 3x5 and a 1x5 slash
    ("ingame", "conceal", 16, 16),         # GameScreen.markActive: concealImage
    ("map", "tiles", 64, 16, GROUND),      # PacketReaders.finishMapLoad: tile set, 4 cells 16x16
    ("building", "176", 16, 16),           # PacketHandler 10769: WorldMap.bottomLimit (176) image
]
for i in (0,) + IDS:
    IMAGES.append(("prop", str(i), 16, 16))   # item icons 16x16 (ImageLoader.drawIcon, cacheImage,
                                              # gridImages); 0 = GameContext.helperItemId default
for i in IDS:
    IMAGES.append(("building", str(i), 16, 16))  # WorldMap.drawBuildings: /building/<id>.png
for i in IDS + (0, 3, 4, 5):
    IMAGES.append(("states", str(i), 10, 10))    # GameScreen status icons, 10 px apart; addStatus
                                                 # names 0, 1, 3, 4, 5 itself
for i in (5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 30, 31, 32, 33):
    IMAGES.append(("skill", str(i), 16, 16))     # hotbar shortcut keys: GameScreen.assignSlot
                                                 # loads /skill/<TextLabels.indexBytesA[k]>.png
for i in IDS + (29, 30, 31, 32):
    IMAGES.append(("sys", str(i), 16, 16))       # GameScreen.loadMap nodeIcons 29..32 (GameUiConfig
                                                 # .slotLayouts[i][5]); CharacterScreen cacheImage "sys"

# ---------------------------------------------------------------- sprites

SPRITES = [
    # folder, name, sequences, frames   -- who needs it (highest sequence / frame used)
    ("ui", "Transparency", 1, 1),      # MenuScreen.setState(0): Draw.transparencyImage
    ("ui", "loading1", 1, 1),          # LoadingScreen: centre sprite, sequence 0
    ("ui", "loading", 1, 1),           # LoadingScreen: progress head, sequence 0
    ("ui", "frame", 4, 1),             # MenuPanel "ChooseFrame": corners 0..3
    ("ui", "bagfont", 8, 1),           # HotbarPanel: 6 icons (slotColors) + arrows 6, 7
    ("ui", "tab", 7, 1),               # OptionPicker icons[0..6], TextRenderer page arrows
    ("ui", "scroll", 1, 2),            # ScrollableTextList.scrollImages (also ScrollBar): sequence 0, frames 0 up, 1 down
    ("ui", "numbutton", 25, 1),        # NumpadView: numberIds/pressIds 0..23, frame 24
    ("ui", "role", 3, 1),              # GameScreen healthBar: 0..2
    ("ui", "team", 3, 1),              # GameScreen detailView: 0..2
    ("ui", "job", 5, 1, 10, 10, NPC),  # GameScreen.drawMemberRow: GameContext.animator, profession - 1
    ("ui", "newmail", 1, 1),           # GameScreen.initButtons
    ("ui", "money", 1, 1),             # GameScreen.drawBanner: GameContext.numpad, the icon left of a number (ImageResources)
    ("ui", "monsterhead", 1, 2),       # GameScreen monsterHeadButton: sequence 0, frames 0, 1
    ("loading", "pressanykey", 1, 1),  # MenuScreen title: loadingBar, sequence 0
    ("loading", "title_bg", 3, 1),     # MenuScreen logoAnims (ChatPanel.titleBackgroundName): 0..2
    ("loading", "logo", 2, 1),         # MenuScreen logoAnim: 0 once, then 1
    ("loading", "title_he", 1, 1),     # MenuScreen titleOverlay
    ("loading", "title_front", 23, 1), # MenuScreen menu buttons: left/right/highlightFrames 0..22
    ("loading", "title_effect", 2, 1), # MenuScreen bannerAnims: 0, 1
    ("loading", "accounts", 8, 1),     # MenuScreen login: 0, 1 and optionFrames 2..7
    ("loading", "char_script", 4, 1),  # MenuScreen role create: rowIconFrames 0..3
    ("loading", "littlearrow", 4, 1),  # MenuScreen role create, CharacterScreen settings: 0..3
    ("ingame", "touch", 6, 1),         # GameScreen hoverTarget (ChatPanel.getTouchSpriteName): 0..5
    ("ingame", "playerlevelnum", 10, 1),  # GameScreen activeSprite: one sequence per digit
    ("ingame", "skillbar", 3, 1),      # GameScreen skillBars: 0..2
    ("ingame", "radaricon", 11, 1),    # GameScreen unitSlots: i + 6 for i 0..4, task marks 0..3
    ("ingame", "flag", 1, 1),          # GameScreen.loadMap cursorSprite
    ("ingame", "mousepoint", 1, 8),    # GameScreen activeUnit via ChatPanel.drawPointer: cursorTile 0..7
    ("ingame", "inlayui", 6, 1),       # CharacterScreen.openPanel slots, ItemGrid sockets: 0..5
    ("ingame", "transport2", 1, 1),    # WorldMap building marker ("OutJumptransport2")
    ("ingame", "carry", 1, 1),         # WorldMap.setCarryTiles: ImageLoader.preload
    ("ingame", "npctask", 6, 1),       # Npc.setState / setMark: marks 0..5
    ("ingame", "trap", 1, 1),          # Trap.setIcon: sequence state - 1 (state 1)
    ("ingame", "bag", 4, 1),           # BagActor: frameIndex 0..3 (3 played once)
    ("ui", "face", 17, 1, 14, 14, FACE),  # chat emoticons #C10..#C26: MessageBox, ColorPicker palette 0..15
    ("ingame", "hit", 1, 1),           # GameScreen.initButtons: GameContext.hitEffect (idle until played)
    ("ingame", "levelup", 1, 1),       # GameScreen.initButtons: GameContext.levelEffect (idle until played)
    ("ui", "head", 1, 1, 12, 23),      # GameScreen.initButtons: GameContext.portraitSprite, by portraitFrame (0)
    ("ingame", "aim", 4, 1, 16, 8, 0x40c040, -8, -4),     # GameScreen.drawUnitMarker: idleAnimator, frames 0..3
    ("ingame", "aimred", 4, 1, 16, 8, 0xd04040, -8, -4),  # GameScreen.drawUnitMarker: activeAnimator, frames 0..3
    ("ingame", "area1", 1, 1),         # GameScreen.loadMap area map: /ingame/<areaMapName> (10775)
    ("ingame", "world1", 1, 1),        # GameScreen.loadMap world map: /ingame/<worldMapName> (10784)
]

# Role parts (Actor.setPart, folder GameConfig2.weaponTypeNames[part]): sequence
# (phase << 2) + direction, phases 0..5, and 24 + that while riding: 48 sequences.
ROLE = 48
for folder in ("naked", "hair", "weapon", "pet", "equipeffect", "weaponattack", "weaponeffect"):
    for i in IDS:
        SPRITES.append((folder, str(i), ROLE, 1))
for i in IDS:
    # clothes: the visible body, standing on its tile (x = tile centre, y = tile bottom)
    SPRITES.append(("equip", str(i), ROLE, 1, 16, 32, BODY, -8, -32))
    # Npc (image and animation both the NPC id, no sprite table): (phase << 2) + dir + 1, up to 24;
    # NpcActor (10764): (phase << 2) + dir
    SPRITES.append(("npc", str(i), 25, 1, 16, 32, NPC, -8, -32))
    SPRITES.append(("decorate", str(i), 1, 1))   # WorldObject: sequence = kind (10765), use 0
    SPRITES.append(("skill", str(i), 1, 1))      # skill icons; SkillEffect /skill/<id>: mode 0, 1
# the stand-in's guild master (npc 3)
SPRITES.append(("npc", "3", 25, 1, 16, 32, NPC, -8, -32))
# Npc fallback sprite: imageSize / imageCode 37
SPRITES.append(("npc", "37", 25, 1, 16, 32, NPC, -8, -32))
# ActorLook.defaultClothes (GameConfig2.pairTable): image 2035, animation 1025
SPRITES.append(("equip", "2035", ROLE, 1, 16, 32, BODY, -8, -32, "1025"))
# ActorLook.defaultWeapon (GameConfig2.altPairTable): {image, animation}
for img, anu in ((2501, 2501), (2601, 2601), (2908, 2901), (2703, 2701), (2801, 2801)):
    SPRITES.append(("weapon", str(img), ROLE, 1, 16, 16, CLEAR, 0, 0, str(anu)))


def main():
    for entry in IMAGES:
        image(*entry)
    for entry in SPRITES:
        sprite(*entry)
    print("wrote %d images and %d sprites under %s"
          % (len(IMAGES), len(SPRITES), os.path.normpath(ROOT)))


if __name__ == "__main__":
    main()
