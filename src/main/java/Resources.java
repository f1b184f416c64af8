/*
 * Holds the game's interface text in two language sets, switches public references between them,
 * and loads images from resources. applyLanguage points every public table at the _en set for id 0
 * and at the _ru set for any other id; setLanguage first passes the id to SaveData.
 * loadMaskedImage reads the image bytes and a slice of a second resource, and patchChunk
 * overwrites the data of one PNG chunk with that slice. patchChunk then recomputes the chunk's
 * CRC-32 from the static lookup table before the bytes are decoded.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {

    /**
     * Last id passed to applyLanguage. applyLanguage treats 0 as the English set and every other
     * value as the _ru set.
     */
    public static int language = 0;

    /**
     * Credit lines shared by both languages, because applyLanguage never reassigns this array. The
     * empty entry separates the two groups of lines.
     */
    public static final String[] credits = {"(c) \u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a:",
        "                  Devstudio TM", "   www.devstudio.example", "",
        "(c) \u0418\u0437\u0434\u0430\u0442\u0435\u043b\u044c: Pubhouse", " www.pubhouse.example"};

    /**
     * One display line per entry. Both help sets hold 13 entries in the same order, so an index
     * means the same line in either language. The _ru lines carry a two-space indent that the _en
     * lines lack.
     */
    private static final String[] controlsHelp_ru = {
        "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432 \u0438\u0433\u0440\u0435:",
        "  1 - \u0412\u0432\u0435\u0440\u0445-\u0412\u043b\u0435\u0432\u043e",
        "  2 - \u0412\u0432\u0435\u0440\u0445",
        "  3 - \u0412\u0432\u0435\u0440\u0445-\u0412\u043f\u0440\u0430\u0432\u043e",
        "  4 - \u0412\u043b\u0435\u0432\u043e", "  5 - \u0423\u0434\u0430\u0440",
        "  6 - \u0412\u043f\u0440\u0430\u0432\u043e",
        "  7 - \u0412\u043d\u0438\u0437-\u0412\u043b\u0435\u0432\u043e", "  8 - \u0412\u043d\u0438\u0437",
        "  9 - \u0412\u043d\u0438\u0437-\u0412\u043f\u0440\u0430\u0432\u043e", "",
        "\u0412\u0435\u0437\u0434\u0435:", "  * - \u0417\u0432\u0443\u043a"};
    private static final String[] controlsHelp_en = {
        "Game controls:",
        "1 - Up-Left",
        "2 - Up",
        "3 - Up-Right",
        "4 - Left", "5 - Kick", "6 - Right",
        "7 - Down-Left", "8 - Down",
        "9 - Down-Right", "",
        "Everywhere:", "*-Sound"};

    /**
     * Labels are paired by index with menuTexts_en, and each set holds 21 entries. Some words
     * repeat at different indices ("back" at 6 and 8, "Menu" at 0 and 10), so entries must be
     * looked up by position, not by text.
     */
    private static final String[] menuTexts_ru = {"\u041c\u0435\u043d\u044e",
        "\u041f\u0440\u043e\u0444\u0438\u043b\u044c",
        "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
        "\u0421\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430",
        "\u041f\u043e\u043c\u043e\u0449\u044c", "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435",
        "\u043d\u0430\u0437\u0430\u0434", "\u043e\u043a", "\u043d\u0430\u0437\u0430\u0434",
        "\u0431\u043e\u043b\u044c\u0448\u0435", "\u041c\u0435\u043d\u044e", "\u041f\u0430\u0443\u0437\u0430",
        "\u0443\u0434\u0430\u0440", "CPU", "\u0418\u0433\u0440\u043e\u043a",
        "\u041f\u0430\u0441", "\u0443\u043f\u0440\u0430\u0432\u043b.",
        "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435", "\u043e\u0442\u043c\u0435\u043d\u0430",
        "\u0432\u044b\u0431\u043e\u0440", "\u043f\u043e\u0432\u0442\u043e\u0440"};
    private static final String[] menuTexts_en = {"Menu", "Profile", "Settings",
        "Statistic", "Help", "About", "back", "ok", "back", "more", "Menu",
        "Pause", "kick", "CPU", "Player", "Pass", "controls", "deskr.", "cancel",
        "select", "replay"};

    /**
     * Match messages, 24 in each set. Adding or reordering an entry in one set shifts the meaning
     * of every later index unless the other set changes the same way.
     */
    private static final String[] resultMessages_ru = {
        "1/8 \u0444\u0438\u043d\u0430\u043b\u0430",
        "1/4 \u0444\u0438\u043d\u0430\u043b\u0430",
        "1/2 \u0444\u0438\u043d\u0430\u043b\u0430", "\u0424\u0418\u041d\u0410\u041b",
        "\u0421\u043c\u0435\u043d\u0430 \u0432\u043e\u0440\u043e\u0442",
        "\u0412\u044b \u043f\u0440\u043e\u0438\u0433\u0440\u0430\u043b\u0438",
        "\u041f\u043e\u0431\u0435\u0434\u0430 \u0412\u0430\u0448\u0430!",
        "\u0412\u044b \u0432\u044b\u0438\u0433\u0440\u0430\u043b\u0438 \u0424\u0438\u043d\u0430\u043b!",
        "\u041d\u0438\u0447\u044c\u044f", "\u0413\u041e\u041b!", "\u041f\u0430\u0443\u0437\u0430",
        "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b?",
        "\u0423\u0434\u0430\u0440 \u043e\u0442 \u0432\u043e\u0440\u043e\u0442",
        "\u0423\u0433\u043b\u043e\u0432\u043e\u0439 \u0443\u0434\u0430\u0440",
        "\u0412\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u043d\u0438\u0435 \u043c\u044f\u0447\u0430",
        "\u0412\u0432\u043e\u0434 \u043c\u044f\u0447\u0430",
        "\u0412\u0442\u043e\u0440\u043e\u0439 \u0442\u0430\u0439\u043c",
        "\u041f\u0435\u043d\u0430\u043b\u044c\u0442\u0438",
        "\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u044b\u0439 \u0443\u0434\u0430\u0440",
        "\u0428\u0442\u0440\u0430\u0444\u043d\u043e\u0439 \u0443\u0434\u0430\u0440",
        "\u041c\u0430\u0442\u0447",
        "\u0412\u044b \u0432\u044b\u0438\u0433\u0440\u0430\u043b\u0438 \u043c\u0430\u0442\u0447!",
        "\u0417\u043e\u043b\u043e\u0442\u043e\u0439 \u043c\u044f\u0447!",
        "\u0413\u0440\u0443\u043f\u043f\u043e\u0432\u043e\u0439 \u044d\u0442\u0430\u043f"};
    private static final String[] resultMessages_en = {"1/8 of FINAL",
        "1/4 of FINAL", "1/2 of FINAL", "FINAL", "Gates change",
        "You lose the game!", "You win the game!", "You win FINAL", "Tie up",
        "GOAL!", "PAUSE", "Are you sure?", "The Goal Kick", "The Corner Kick",
        "Throw-in", "Kick off", "Half Time", "Penalty", "Free Kick",
        "Penalty Kick", "Match", "You win the match", "Golden Ball!", "Group Stage"};

    /**
     * Main menu rows, eight per set in matching order.
     */
    private static final String[] mainMenuItems_ru = {
        "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
        "\u041d\u0430\u0447\u0430\u0442\u044c \u0438\u0433\u0440\u0443",
        "\u0411\u044b\u0441\u0442\u0440\u0430\u044f \u0438\u0433\u0440\u0430",
        "\u041f\u0440\u043e\u0444\u0438\u043b\u044c",
        "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", "\u041f\u043e\u043c\u043e\u0449\u044c",
        "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435",
        "\u0412\u044b\u0445\u043e\u0434"};
    private static final String[] mainMenuItems_en = {"Continue", "New game",
        "Fast Start", "Profile", "Settings", "Help", "About", "Exit"};

    /**
     * Two option names, while each value table below has three rows.
     */
    private static final String[] optionNames_ru = {
        "\u0421\u043b\u043e\u0436\u043d\u043e\u0441\u0442\u044c", "\u0417\u0432\u0443\u043a"};
    /**
     * Third row lists the language choices and is the same in both sets. "English" sits at index
     * 0, which matches applyLanguage treating id 0 as English.
     */
    private static final String[][] optionValues_ru = {
        {"\u043f\u0440\u043e\u0441\u0442\u043e", "\u0441\u0440\u0435\u0434\u043d\u0435",
         "\u0441\u043b\u043e\u0436\u043d\u043e"}, {"\u0432\u043a\u043b",
         "\u0432\u044b\u043a\u043b"}, {"English", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"}};
    private static final String[] optionNames_en = {"Difficulty", "Sound"};
    private static final String[][] optionValues_en = {{"easy", "medium", "hard"},
        {"on", "off"}, {"English", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"}};

    private static final String[] matchLabels_ru = {
        "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0438\u0433\u0440\u043e\u043a\u0430",
        "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 CPU", "\u0422\u0438\u043f \u0438\u0433\u0440\u044b",
        "\u0412\u0440\u0435\u043c\u044f \u043c\u0430\u0442\u0447\u0430"};
    private static final String[] matchLabels_en = {"Your team", "CPU team",
        "Game type", "Match Time"};

    /**
     * Rows 0 and 1 are null, so reading them gives null rather than a list of choices. Row 3 holds
     * four match lengths.
     */
    private static final String[][] matchOptionValues_ru = {null, null,
        {"\u041c\u0430\u0442\u0447", "\u0427\u0435\u043c\u043f\u0438\u043e\u043d\u0430\u0442"},
        {"1 \u043c\u0438\u043d.", "2 \u043c\u0438\u043d.", "3 \u043c\u0438\u043d.", "5 \u043c\u0438\u043d."}};
    /**
     * The first two rows are copied from the _ru array, which is already initialised here because
     * static fields are set in textual order. Both values are null.
     */
    private static final String[][] matchOptionValues_en = {
        matchOptionValues_ru[0], matchOptionValues_ru[1], {"Match", "Championship"},
        {"1 min.", "2 min.", "3 min.", "5 min."}};

    /**
     * Four tab titles per set. The first two match teamFieldNames in the same language.
     */
    private static final String[] tabNames_ru = {"\u0421\u0442\u0440\u0430\u043d\u0430",
        "\u0424\u043e\u0440\u043c\u0430", "\u0422\u0430\u043a\u0442\u0438\u043a\u0430",
        "\u0424\u043e\u0440\u043c\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435"};
    private static final String[] tabNames_en = {"Team", "Form", "Tactics",
        "Formation"};
    /**
     * Four rows. Row 0 is a list of names whose entries carry trailing spaces. Rows 1 to 3 line up
     * with the _en rows of the same index, and row 3 has the same six formation strings.
     */
    private static final String[][] teamOptionValues_ru = {{"\u0410\u0432\u0441\u0442\u0440\u0438\u044f        ",
        "\u0410\u0437\u0435\u0440\u0431\u0430\u0439\u0434\u0436\u0430\u043d    ",
        "\u0410\u043b\u0431\u0430\u043d\u0438\u044f        ",
        "\u0410\u043d\u0433\u0438\u043b\u044c\u044f        ",
        "\u0410\u043d\u0433\u043b\u0438\u044f         ",
        "\u0410\u043d\u0434\u043e\u0440\u0440\u0430        ",
        "\u0410\u0440\u0433\u0435\u043d\u0442\u0438\u043d\u0430      ",
        "\u0410\u0440\u043c\u0435\u043d\u0438\u044f        ",
        "\u0410\u0440\u0443\u0431\u0430          ",
        "\u0410\u0444\u0433\u0430\u043d\u0438\u0441\u0442\u0430\u043d     ",
        "\u0411\u0430\u0433\u0430\u043c\u044b         ",
        "\u0411\u0430\u043d\u0433\u043b\u0430\u0434\u0435\u0448      ",
        "\u0411\u0430\u0440\u0431\u0430\u0434\u043e\u0441       ",
        "\u0411\u0430\u0445\u0440\u0435\u0439\u043d        ",
        "\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u044c       ",
        "\u0411\u0435\u043b\u0438\u0437          ",
        "\u0411\u0435\u043b\u044c\u0433\u0438\u044f        ",
        "\u0411\u0435\u0440\u043c\u0443\u0434\u044b        ",
        "\u0411\u043e\u043b\u0433\u0430\u0440\u0438\u044f       ",
        "\u0411\u043e\u043b\u0438\u0432\u0438\u044f        ",
        "\u0411\u043e\u0441\u043d\u0438\u044f         ",
        "\u0411\u0440\u0430\u0437\u0438\u043b\u0438\u044f       ",
        "\u0413\u0430\u0431\u043e\u043d          ",
        "\u0413\u0430\u043d\u0430           ",
        "\u0413\u0432\u0430\u0442\u0435\u043c\u0430\u043b\u0430      ",
        "\u0413\u0432\u0438\u043d\u0435\u044f         ",
        "\u0413\u043e\u043d\u0434\u0443\u0440\u0430\u0441       ",
        "\u0413\u0440\u0435\u0446\u0438\u044f         ",
        "\u0413\u0440\u0443\u0437\u0438\u044f         ",
        "\u0414\u0430\u043d\u0438\u044f          ",
        "\u0414\u043e\u043c\u0438\u043d\u0438\u043a\u0430       ",
        "\u0415\u0433\u0438\u043f\u0435\u0442         ",
        "\u0417\u0430\u043c\u0431\u0438\u044f         ",
        "\u0417\u0438\u043c\u0431\u0430\u0431\u0432\u0435       ",
        "\u0418\u0437\u0440\u0430\u0438\u043b\u044c        ",
        "\u0418\u0440\u0430\u043a           ",
        "\u0418\u0440\u0430\u043d           ",
        "\u0418\u0441\u043f\u0430\u043d\u0438\u044f        ",
        "\u0418\u0442\u0430\u043b\u0438\u044f         ",
        "\u041a\u0430\u043d\u0430\u0434\u0430         ",
        "\u041a\u0430\u0442\u0430\u0440          ",
        "\u041a\u0435\u043d\u0438\u044f          ",
        "\u041a\u0438\u043f\u0440           ",
        "\u041a\u0438\u0442\u0430\u0439          ",
        "\u041a\u043e\u043b\u0443\u043c\u0431\u0438\u044f       ",
        "\u041a\u043e\u0441\u0442\u0430-\u0420\u0438\u043a\u0430     ",
        "\u041a\u043e\u0442 \u0414'\u0418\u0432\u0443\u0430\u0440    ",
        "\u041a\u0443\u0431\u0430           ",
        "\u041a\u0443\u0432\u0435\u0439\u0442         ",
        "\u041b\u0430\u0442\u0432\u0438\u044f         ",
        "\u041b\u0438\u0432\u0438\u044f          ",
        "\u041b\u0438\u0445\u0442\u0435\u043d\u0448\u0442\u0435\u0439\u043d    ",
        "\u041c\u0430\u043a\u0435\u0434\u043e\u043d\u0438\u044f      ",
        "\u041c\u0430\u043b\u044c\u0434\u0438\u0432\u044b       ",
        "\u041c\u0435\u043a\u0441\u0438\u043a\u0430        ",
        "\u041d\u0438\u0434\u0435\u0440\u043b\u0430\u043d\u0434\u044b     ",
        "\u041e\u043c\u0430\u043d           ",
        "\u041f\u0430\u043d\u0430\u043c\u0430         ",
        "\u041f\u0430\u0440\u0430\u0433\u0432\u0430\u0439       ",
        "\u041f\u043e\u043b\u044c\u0448\u0430         ",
        "\u041f\u043e\u0440\u0442\u0443\u0433\u0430\u043b\u0438\u044f     ",
        "\u0420\u043e\u0441\u0441\u0438\u044f         ",
        "\u0420\u0443\u043c\u044b\u043d\u0438\u044f        ",
        "\u0421\u0430\u043b\u044c\u0432\u0430\u0434\u043e\u0440      ",
        "\u0421\u0435\u043d\u0435\u0433\u0430\u043b        ",
        "\u0421\u0435\u0440\u0431\u0438\u044f         ",
        "\u0421\u043b\u043e\u0432\u0430\u043a\u0438\u044f       ",
        "\u0421\u0443\u0440\u0438\u043d\u0430\u043c        ",
        "\u0421\u0428\u0410            ",
        "\u0422\u0443\u043d\u0438\u0441          ",
        "\u0422\u0443\u0440\u043a\u043c\u0435\u043d\u0438\u0441\u0442\u0430\u043d   ",
        "\u0422\u0443\u0440\u0446\u0438\u044f         ",
        "\u0423\u0437\u0431\u0435\u043a\u0438\u0441\u0442\u0430\u043d     ", "\u0423\u043a\u0440\u0430\u0438\u043d\u0430        ",
        "\u0423\u0440\u0443\u0433\u0432\u0430\u0439        ",
        "\u0424\u0438\u043d\u043b\u044f\u043d\u0434\u0438\u044f      ",
        "\u0425\u043e\u0440\u0432\u0430\u0442\u0438\u044f       ", "\u0427\u0435\u0445\u0438\u044f          ",
        "\u0427\u0438\u043b\u0438           ", "\u0428\u0432\u0435\u0439\u0446\u0430\u0440\u0438\u044f      ",
        "\u0428\u0432\u0435\u0446\u0438\u044f         ", "\u042d\u043a\u0432\u0430\u0434\u043e\u0440        ",
        "\u042d\u0441\u0442\u043e\u043d\u0438\u044f        ",
        "\u042e\u0436\u043d\u0430\u044f \u041a\u043e\u0440\u0435\u044f    ",
        "\u042f\u043c\u0430\u0439\u043a\u0430         ",
        "\u042f\u043f\u043e\u043d\u0438\u044f         "},
        {"\u0421\u0438\u043d\u044f\u044f",
         "\u0417\u0435\u043b\u0435\u043d\u0430\u044f",
         "\u0416\u0435\u043b\u0442\u0430\u044f",
         "\u041a\u0440\u0430\u0441\u043d\u0430\u044f",
         "\u0413\u043e\u043b\u0443\u0431\u0430\u044f",
         "\u0421\u0438\u0440\u0435\u043d\u0435\u0432\u0430\u044f",
         "\u0421\u0435\u0440\u0430\u044f"},
        {"\u0410\u0442\u0430\u043a\u0430",
         "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u0430\u044f",
         "\u0417\u0430\u0449\u0438\u0442\u0430"},
        {"4-3-3", "4-4-2", "5-3-2", "5-2-3", "3-4-3", "3-3-4"}};
    /**
     * Row 0 here has 32 names, far fewer than row 0 of the _ru table. An index chosen while one
     * set is active can therefore fall outside row 0 of the other set.
     */
    private static final String[][] teamOptionValues_en = {{"Deportivo", "Liverpool",
         "Monaco", "Olympiacos", "Real Madrid", "Roma", "Leverkusen",
         "Dynamo Kyiv", "Bayern", "Juventus", "Ajax", "M. Tel-Aviv",
         "Man. United", "Lyon", "Sparta", "Fenerbahce", "Arsenal",
         "Panathinaikos", "PSV", "Rosenborg", "Barcelona", "Milan", "Celtic",
         "Shakhtar", "Valencia", "Internazionale ", "Anderlecht", "Bremen",
         "Porto", "Chelsea", "PSG", "CSKA Moskva"}, {"DarkBlue", "Green",
         "Yellow", "Red", "SkyBlue", "Purple", "Grey"},
        {"Attack", "Standard", "Defense"}, {"4-3-3", "4-4-2", "5-3-2", "5-2-3",
         "3-4-3", "3-3-4"}};

    /**
     * Same two strings as the first two tab names of the matching language.
     */
    private static final String[] teamFieldNames_ru = {
        "\u0421\u0442\u0440\u0430\u043d\u0430", "\u0424\u043e\u0440\u043c\u0430"};
    private static final String[] teamFieldNames_en = {"Team", "Form"};

    /**
     * One string for the whole help page. "\n" separates paragraphs, and each paragraph starts
     * with two spaces.
     */
    private static final String helpText_en =
        "  In the main menu choose \"Continue\" to resume the game.\n" +
        "  To start a new game choose the menu item of that name. All the settings you have made" +
        " will be used in the new game.\n" +
        "  \"Fast Start\" lets you play a match at once with a random team against a random opponent.\n" +
        "  In \"Profile\" you can make the main game settings, such as the choice of your team and" +
        " of the opponent's team, and change the game type and the match time." +
        " These settings apply only when a new game starts, except the tactics and the formation," +
        " which apply from the start of the next match.\n" +
        "  In \"Settings\" you can change the general settings of the application, such as the" +
        " difficulty of the game and the sound. Changes in this submenu apply at once.";

    private static final String helpText_ru =
        "  \u0412 \u0433\u043b\u0430\u0432\u043d\u043e\u043c \u043c\u0435\u043d\u044e \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \"\u041f\u0440"
                +
        "\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c\", \u0447\u0442\u043e\u0431\u044b \u0432\u043e\u0437\u043e"
                +
        "\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0438\u0433\u0440\u0443.\n" +
        "  \u0414\u043b\u044f \u043d\u0430\u0447\u0430\u043b\u0430 \u043d\u043e\u0432\u043e\u0439 \u0438\u0433\u0440\u044b \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u043e\u043e\u0442\u0432"
                +
        "\u0435\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u0439 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e. \u0412\u0441\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0438\u0433\u0440\u044b, \u0441"
                +
        "\u0434\u0435\u043b\u0430\u043d\u043d\u044b\u0435 \u0412\u0430\u043c\u0438 \u0431\u0443\u0434\u0443\u0442 \u0443\u0447\u0442\u0435\u043d\u044b \u0432 \u043d\u043e\u0432\u043e"
                +
        "\u0439 \u0438\u0433\u0440\u0435.\n" +
        "  \u041f\u0443\u043d\u043a\u0442 \"\u0411\u044b\u0441\u0442\u0440\u0430\u044f \u0438\u0433\u0440\u0430\" \u043f\u043e\u0437\u0432\u043e"
                +
        "\u043b\u0438\u0442 \u0412\u0430\u043c \u0441\u0440\u0430\u0437\u0443 \u0436\u0435 \u0441\u044b\u0433\u0440\u0430\u0442\u044c \u043c\u0430\u0442\u0447 \u0437\u0430 \u0441\u043b"
                +
        "\u0443\u0447\u0430\u0439\u043d\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \u0441\u043e \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u043c \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u043e\u043c.\n" +
        "  \u0412 \u043f\u0443\u043d\u043a\u0442\u0435 \"\u041f\u0440\u043e\u0444\u0438\u043b\u044c\" \u0412\u044b \u0441\u043c\u043e\u0436\u0435\u0442\u0435 "
                +
        "\u0441\u0434\u0435\u043b\u0430\u0442\u044c \u043e\u0441\u043d\u043e\u0432\u043d\u044b\u0435 \u0438\u0433\u0440\u043e\u0432\u044b\u0435 \u043d\u0430\u0441\u0442"
                +
        "\u0440\u043e\u0439\u043a\u0438, \u0442\u0430\u043a\u0438\u0435 \u043a\u0430\u043a \u0432\u044b\u0431\u043e\u0440 \u0412\u0430\u0448\u0435\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u0438 \u043a\u043e\u043c"
                +
        "\u0430\u043d\u0434\u044b \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u0430, \u0430 \u0442\u0430\u043a\u0436\u0435 \u0438\u0437\u043c\u0435"
                +
        "\u043d\u0438\u0442\u044c \u0442\u0438\u043f \u0438\u0433\u0440\u044b \u0438 \u0434\u043b\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u043c\u0430\u0442\u0447\u0430."
                +
        " \u042d\u0442\u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u0443\u0434\u0443\u0442 \u043f\u0440\u0438\u043c\u0435\u043d\u0435"
                +
        "\u043d\u044b \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0441\u043b\u0435 \u043d\u0430\u0447\u0430\u043b\u0430 \u043d\u043e\u0432\u043e\u0439 \u0438\u0433\u0440\u044b, \u0437\u0430 \u0438\u0441\u043a\u043b"
                +
        "\u044e\u0447\u0435\u043d\u0438\u0435\u043c \u0442\u0430\u043a\u0442\u0438\u043a\u0438 \u0438 \u0444\u043e\u0440\u043c\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f, \u043a\u043e\u0442"
                +
        "\u043e\u0440\u044b\u0435 \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u0432 \u043d\u0430\u0447\u0430\u043b\u0435 \u0431\u043b\u0438\u0436\u0430\u0439\u0448\u0435\u0433"
                +
        "\u043e \u043c\u0430\u0442\u0447\u0430.\n" +
        "  \u0412 \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445\" \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c "
                +
        "\u043e\u0431\u0449\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f, \u0442\u0430\u043a\u0438\u0435 \u043a\u0430"
                +
        "\u043a \u0441\u043b\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u0438\u0433\u0440\u044b \u0438 \u0437\u0432\u0443\u043a. \u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0432 \u044d\u0442"
                +
        "\u043e\u043c \u043f\u043e\u0434\u043c\u0435\u043d\u044e \u0432\u0441\u0442\u0443\u043f\u0430\u044e\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043d\u0435\u043c\u0435\u0434"
                +
        "\u043b\u0435\u043d\u043d\u043e.";

    /**
     * Public views that the rest of the game reads. They start on the _ru set and are reassigned
     * as a group by applyLanguage. They share the private arrays by reference, so writing into an
     * element changes the underlying table for everyone.
     */
    public static String helpText = helpText_ru;
    public static String[] controlsHelpItems = controlsHelp_ru;
    public static String[] menuTextItems = menuTexts_ru;
    public static String[] messageItems = resultMessages_ru;
    public static String[] mainMenuValues = mainMenuItems_ru;
    public static String[] optionNameItems = optionNames_ru;
    public static String[][] optionValueItems = optionValues_ru;
    public static String[] matchLabelItems = matchLabels_ru;
    public static String[][] matchOptionItems = matchOptionValues_ru;
    public static String[] tabNameItems = tabNames_ru;
    public static String[] teamFieldItems = teamFieldNames_ru;
    public static String[][] teamOptionItems = teamOptionValues_ru;

    /**
     * The id goes to SaveData.setValue under slot 2 before the tables switch. If that call throws,
     * the language is not applied.
     */
    public static void setLanguage(int languageId) {
        SaveData.setValue(2, languageId);
        applyLanguage(languageId);
    }

    /**
     * The id is not range-checked: 0 selects every _en table, and any other value, such as 1 or 7,
     * selects every _ru table. All twelve references are reassigned together, so no table is left
     * in the old language.
     */
    public static void applyLanguage(int languageId) {
        language = languageId;
        // A single flag decides every assignment below, which keeps the sets consistent with each
        // other.
        boolean en = languageId == 0;
        helpText = en ? helpText_en : helpText_ru;
        controlsHelpItems = en ? controlsHelp_en : controlsHelp_ru;
        menuTextItems = en ? menuTexts_en : menuTexts_ru;
        messageItems = en ? resultMessages_en : resultMessages_ru;
        mainMenuValues = en ? mainMenuItems_en : mainMenuItems_ru;
        optionNameItems = en ? optionNames_en : optionNames_ru;
        optionValueItems = en ? optionValues_en : optionValues_ru;
        matchLabelItems = en ? matchLabels_en : matchLabels_ru;
        matchOptionItems = en ? matchOptionValues_en : matchOptionValues_ru;
        tabNameItems = en ? tabNames_en : tabNames_ru;
        teamFieldItems = en ? teamFieldNames_en : teamFieldNames_ru;
        teamOptionItems = en ? teamOptionValues_en : teamOptionValues_ru;
        // Console trace of each language change.
        System.out.println("ChangeLang " + languageId);
    }

    /**
     * Returns null when the resource cannot be read, after printing the path and stack trace, so
     * callers must allow for a null image.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException io) {
            System.out.println("Error " + path);
            io.printStackTrace();
        }

        return image;
    }

    /**
     * imageSize must cover the whole encoded image, because decoding reads exactly that many bytes
     * from offset 0. The slice spans paletteOffset to paletteOffset + paletteSize - 1 of
     * palettePath. For example, offset 96 and size 48 give bytes 96 to 143, which are 16 RGB
     * entries.
     */
    public static Image loadMaskedImage(String imagePath, int imageSize, String palettePath,
            int paletteOffset, int paletteSize) {
        return Image.createImage(patchChunk(readResource(imagePath, imageSize),
                readResourcePart(palettePath, paletteOffset, paletteSize)), 0, imageSize);
    }

    /**
     * Returns a buffer of exactly size bytes. If opening or reading fails, the error is printed
     * and the bytes not yet read stay zero, so the caller still gets an array.
     */
    private static byte[] readResource(String path, int size) {
        byte[] data = new byte[size];
        try {
            InputStream stream = GameMidlet.midlet
                    .getClass().getResourceAsStream(path);
            // readFully waits for all size bytes or throws EOFException, which is caught below.
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            System.out.println(path);
            exception.printStackTrace();
        }

        return data;
    }

    /**
     * Same as readResource except that it first moves past offset bytes, so it returns size bytes
     * taken from the middle of the resource.
     */
    private static byte[] readResourcePart(String path, int offset, int size) {
        byte[] data = new byte[size];
        try {
            InputStream stream = GameMidlet.midlet
                    .getClass().getResourceAsStream(path);
            // Moves past the leading bytes so that readFully starts at the requested offset.
            stream.skip(offset);
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            System.out.println(path);
            exception.printStackTrace();
        }

        return data;
    }

    // Overwrites the data of the PNG chunk after the first one with the given
    // RGB triplets and rewrites that chunk's CRC.
    private static byte[] patchChunk(byte[] image, byte[] palette) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(
                image);
        DataInputStream dataStream = new DataInputStream(
                byteStream);
        try {
            // skip the signature and the first chunk, then read the next chunk's length and type
            dataStream.skip(8L);
            // Length field of the first chunk, read straight after the 8-byte signature.
            int chunkLength = dataStream.readInt();
            do {
                // chunkLength + 8 covers the 4-byte type, the data and the 4-byte CRC, which
                // leaves the stream on the next chunk's length field.
                dataStream.skip(chunkLength + 8);
                chunkLength = dataStream.readInt();
            } while (dataStream.readInt() == 1163152464);
            // Copies whole triplets only, limited by both sides. A 48-byte chunk (16 entries) with
            // a 30-byte slice (10 entries) copies 30 bytes. A 90-byte slice into the same chunk
            // copies 48 bytes and drops the rest.
            int entryCount = Math.min(chunkLength / 3, palette.length / 3);
            // The destination is the chunk's data start. arraycopy does not move the stream, so
            // the next position lookup returns the same offset.
            System.arraycopy(palette, 0, image,
                    countSkippedBytes(byteStream), entryCount * 3);
            int dataStart = countSkippedBytes(byteStream);
            // The CRC starts 4 bytes before the data, at the type field, and covers chunkLength +
            // 4 bytes, which is the type followed by the data.
            int crc = computeCrc(image, dataStart - 4, chunkLength + 4);
            // The CRC field follows the data directly. It is written as four big-endian bytes,
            // most significant first.
            int crcPos = dataStart + chunkLength;
            image[crcPos++] = (byte) (crc >>> 24 & 0xff);
            image[crcPos++] = (byte) (crc >>> 16 & 0xff);
            image[crcPos++] = (byte) (crc >>> 8 & 0xff);
            image[crcPos] = (byte) (crc >>> 0 & 0xff);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return image;
    }

    // Returns the current read position of the stream without moving it.
    private static int countSkippedBytes(InputStream inputstream) {
        try {
            int remaining = inputstream.available();
            // Jumps back to the start so that available() reports the full length and the position
            // can be derived by subtraction.
            inputstream.reset();
            int position = inputstream.available() - remaining;
            // Puts the stream back where it was, so callers see no movement.
            inputstream.skip(position);
            return position;
        } catch (Exception exception) {
            exception.printStackTrace();
            return -1;
        }
    }

    /**
     * Filled once during class initialisation, before any method can call computeCrc.
     */
    private static final int[] crcTable;

    static {
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int value = i;
            // Eight shift rounds per byte value. Each round shifts right by one and XORs in the
            // reflected CRC-32 polynomial when the bit shifted out was 1. For example, i = 0 never
            // XORs and stays 0.
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 0x1) != 0) {
                    value = 0xedb88320 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }
            }
            crcTable[i] = value;
        }
    }

    private static int crcStep(int crc, int value) {
        // Indexes the table with the low byte of crc XOR value, then XORs with crc shifted right
        // by eight. value arrives as a sign-extended byte, but the mask keeps only its low 8 bits,
        // so byte -1 acts as 0xff.
        return crcTable[(crc ^ value) & 0xff] ^ crc >>> 8;
    }

    private static int computeCrc(byte[] data, int offset, int length) {
        // The register starts with all bits set, as PNG's CRC-32 requires.
        int crc = -1;
        int index = 0;
        try {
            for (index = offset; index < offset + length; index++) {
                crc = crcStep(crc, data[index]);
            }
            // In two's complement -crc - 1 equals ~crc, the final inversion. For example, a
            // register of 0 becomes -1, which is 0xffffffff.
            crc = -crc - 1;
        } catch (Exception exception) {
            // On an exception, such as an index past the array end, the partly computed register
            // is returned without the final inversion.
            exception.printStackTrace();
        }
        return crc;
    }
}
