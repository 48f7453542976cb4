/*
 * Runs the plugin built in target/classes end to end against the Server class from the stubs. Each
 * test starts a server on a fresh temporary folder, loads the plugin and, when asked, BarAPI from
 * stubs/barapi. It then feeds in console and player lines and checks what was printed and what was
 * saved under plugins/EasyClearChat. All output goes into one byte buffer that type drains, so
 * each call sees only the text printed since the previous call. Restarts call server.stop and then
 * start on the same folder, so files written by the first run are read by the second.
 */
package me.zensalix.EasyClearChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each command and listener of the plugin, driven as typed lines through the stand-in server that
 * loads the built plugin from target/classes.
 */
class MainTest
{
  /**
   * The English refusal as printed; english.yml holds it as &cYou don''t have permission to do
   * that., which the first test replaces to show the reply is read from the file.
   */
  private static final String NO_PERMISSION = "§cYou don't have permission to do that.";

  @TempDir
  File folder;
  private Server server;
  private ByteArrayOutputStream out;

  /**
   * System properties are shared by the whole JVM; left set, a version from one test would change
   * the startup update check of the next.
   */
  @AfterEach
  void clearUpdateProperties()
  {
    System.clearProperty("update.version");
    System.clearProperty("update.delay");
  }

  /**
   * Each call builds a new Server, whose constructor points Bukkit.server at it, so static Bukkit
   * calls reach the newest server. EasyClearChat is enabled before BarAPI is loaded.
   */
  private void start(boolean barapi) throws Exception
  {
    // A fresh buffer for each server, so text the previous server printed and type never read is
    // dropped.
    out = new ByteArrayOutputStream();
    server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
    server.load(new File("target/classes"));
    if (barapi)
    {
      server.load(new File("stubs/barapi"));
    }
  }

  /* Types the lines and gives what was printed since the last call */
  private String type(String... lines)
  {
    for (String line : lines)
    {
      server.type(line);
    }
    // Reading and then resetting is what limits each call to new output; type() with no lines just
    // collects what start printed.
    String printed = out.toString(StandardCharsets.UTF_8);
    out.reset();
    return printed;
  }

  private File data(String name)
  {
    return new File(folder, "plugins/EasyClearChat/" + name);
  }

  private void write(String name, String text) throws IOException
  {
    // Tests may write files before start, when the plugin has not yet made its folder.
    data(name).getParentFile().mkdirs();
    Files.writeString(data(name).toPath(), text);
  }

  private void edit(String name, String from, String to) throws IOException
  {
    // A plain text replace, not YAML-aware: from must match the file exactly, quoting such as ''
    // included; if it is absent the file is rewritten unchanged.
    write(name, Files.readString(data(name).toPath()).replace(from, to));
  }

  /**
   * Compares whole lines: a player's empty message prints as "[Alice] " and a single-space one as
   * "[Alice]  ", so the two kinds of blank line are counted apart.
   */
  private static long count(String printed, String line)
  {
    return printed.lines().filter(line::equals).count();
  }

  @Test
  void startWritesMissingFilesAndChoosesTheLanguage() throws Exception
  {
    // No update.version is set, so UpdateAddress throws UnknownHostException and the startup check
    // fails.
    start(true);
    String printed = type();
    assertTrue(printed.contains("[EasyClearChat] English language chosen correctly."));
    assertTrue(printed.contains("[EasyClearChat] Metrics are on."));
    assertTrue(printed.contains("§cFailed to check for updates."));
    assertTrue(printed.contains("[EasyClearChat] Plugin enabled."));
    assertTrue(data("english.yml").exists() && data("spanish.yml").exists());
    assertEquals(true, YamlConfiguration.loadConfiguration(data("chatsconfig.yml")).get("Chatenabled"));
    server.stop();
    // The second start must keep the edited english.yml, fall back to English for klingon, and
    // with Metrics and Updater false print neither startup line.
    edit("english.yml", "&cYou don''t have permission to do that.", "edited");
    write("config.yml", "Language: klingon\nEnable:\n  Metrics: false\n  Updater: false\n");
    start(true);
    printed = type("Bob: /cc");
    assertTrue(printed.contains("The language setted is wrong, please check the config file. Choosing english as default."));
    assertFalse(printed.contains("Metrics") || printed.contains("Failed to check"));
    assertTrue(printed.contains("[Bob] edited"));
  }

  @Test
  void stopUnregistersEveryListener() throws Exception
  {
    start(true);
    // One handler per @EventHandler method registered; Server.stop only calls onDisable, so
    // emptying the list is left to the plugin.
    assertEquals(3, Bukkit.getPluginManager().handlers.size());
    server.stop();
    assertTrue(type().contains("[EasyClearChat] Plugin disabled."));
    assertTrue(Bukkit.getPluginManager().handlers.isEmpty());
  }

  @Test
  void helpShowsEachGuardedLineOnlyWithItsPermission() throws Exception
  {
    start(true);
    // Alice as operator holds every permission, Bob only clearchat.clearmychat; /ecc help and a
    // bare /easyclearchat both give the help.
    String printed = type("op Alice", "perm Bob clearchat.clearmychat", "Alice: /ecc help", "Bob: /easyclearchat");
    assertTrue(printed.contains("[Alice] §9/clearchatplugin reload§8 - §7Reloads the config and the language files."));
    assertTrue(printed.contains("[Alice] §9/chatmute§8 - §7Mutes the chat."));
    assertTrue(printed.contains("[Bob] §9/clearchatplugin info§8 - §7Shows information about the plugin."));
    assertTrue(printed.contains("[Bob] §9/clearmychat§8 - §7Clears your own chat."));
    assertFalse(printed.contains("[Bob] §9/clearchatplugin reload") || printed.contains("[Bob] §9/chatmute"));
  }

  @Test
  void reloadRereadsTheConfigAndLanguage() throws Exception
  {
    start(true);
    // Lines typed without a name run as CONSOLE, which is an operator; Bob is not.
    assertTrue(type("Bob: /ecc reload").contains("[Bob] " + NO_PERMISSION));
    edit("config.yml", "Language: english", "Language: spanish");
    String printed = type("/ecc reload", "Bob: /ecc reload");
    assertTrue(printed.contains("Spanish language chosen correctly."));
    assertTrue(printed.contains("[Bob] §cNo tienes permiso para hacer eso."));
    // registerEvents appends without checking for duplicates, so a reload that registered the
    // listeners again would leave 6.
    assertEquals(3, Bukkit.getPluginManager().handlers.size());
  }

  @Test
  void versionAndInfoGiveThePluginYmlVersion() throws Exception
  {
    start(true);
    String printed = type("/ecc v", "/ecc info");
    assertTrue(printed.contains("§aThe actual version of §2EasyClearChat §ais: §l1.0"));
    assertTrue(printed.contains("§2Version: §a1.0"));
  }

  @Test
  void errorReportGoesToTheConsole() throws Exception
  {
    start(true);
    String printed = type("Bob: /ecc bugreport");
    // Typing as Bob makes him join first: 1 online out of the fixed maximum of 20.
    assertTrue(printed.contains("\n[ECC-ErrorReport] Online players: 1/20\n"));
    assertTrue(printed.contains("[Bob] §4Easy Clear Chat bug reporter generated!"));
  }

  @Test
  void updateCommandTellsNewerNoneOrFailed() throws Exception
  {
    start(true);
    // Without update.version the address is unreachable; a body of 1.1 is newer, 1.0 equal, and
    // none is reported like no answer at all.
    assertTrue(type("/ecc u").contains("§cFailed to check for updates."));
    System.setProperty("update.version", "1.1");
    assertTrue(type("/ecc update").contains("You have §21.0§a, the newest is §21.1§a."));
    System.setProperty("update.version", "1.0");
    assertTrue(type("/ecc u").contains("§aNo update found: you have the newest version."));
    System.setProperty("update.version", "none");
    assertTrue(type("/ecc u").contains("§cFailed to check for updates."));
    assertTrue(type("Bob: /ecc u").contains("[Bob] " + NO_PERMISSION));
    // With a 60-second delay UpdateAddress sleeps only the plugin's read timeout when shorter,
    // then throws SocketTimeoutException; finishing within 10 seconds means a read timeout of,
    // say, 3000 ms passes, while none would sleep the full minute.
    System.setProperty("update.delay", "60");
    assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> type("/ecc u")).contains("§cFailed to check for updates."));
  }

  @Test
  void joinTellsOfANewerVersionFoundAtStart() throws Exception
  {
    // Set before start, since the join message depends on the check made while enabling.
    System.setProperty("update.version", "1.1");
    start(true);
    String printed = type("perm Bob clearchat.updatenotify", "join Bob", "join Carl");
    assertTrue(printed.contains("\n§aA new version of §2EasyClearChat §ais out! You have §21.0§a, the newest is §21.1§a."));
    assertTrue(printed.contains("[Bob] §aA new version of §2EasyClearChat §ais out! Type §2/ecc update §afor more."));
    assertFalse(printed.contains("[Carl]"));
    server.stop();
    // The new server has its own player map, so op Bob makes a fresh Bob; with 1.0 even an
    // operator is told nothing.
    System.setProperty("update.version", "1.0");
    start(true);
    assertFalse(type("op Bob", "join Bob").contains("[Bob]"));
  }

  @Test
  void clearChatClearsEveryPlayer() throws Exception
  {
    start(true);
    String printed = type("join Alice", "join Bob", "Bob: /cc");
    assertTrue(printed.contains("[Bob] " + NO_PERMISSION));
    assertEquals(0, count(printed, "[Alice] "));
    printed = type("/clearchat");
    for (String name : new String[] { "Alice", "Bob" })
    {
      // Each online player gets 100 empty lines, a 5-second bar and a line naming the console.
      assertEquals(100, count(printed, "[" + name + "] "));
      assertTrue(printed.contains("[" + name + "] [bar 5s] §aChat cleared by CONSOLE"));
      assertTrue(printed.contains("[" + name + "] §aThe chat was cleared by §2CONSOLE§a."));
    }
    server.stop();
    start(false);
    printed = type("join Alice", "/cc");
    assertEquals(100, count(printed, "[Alice] "));
    assertFalse(printed.contains("[bar"));
  }

  @Test
  void playerClearChatClearsOnlyTheTarget() throws Exception
  {
    start(true);
    // Zed is not online, and getPlayer searches only online players; bob in lower case still finds
    // Bob because the lookup ignores case.
    String printed = type("op Alice", "join Bob", "Bob: /pcc Alice", "Alice: /pcc", "Alice: /playerclearchat Zed", "Alice: /pcc bob");
    assertTrue(printed.contains("[Bob] " + NO_PERMISSION));
    assertTrue(printed.contains("[Alice] §cUse: /playerclearchat <player>"));
    assertTrue(printed.contains("[Alice] §cCan't find the player Zed."));
    assertEquals(100, count(printed, "[Bob]  "));
    assertEquals(0, count(printed, "[Alice]  "));
    assertTrue(printed.contains("[Alice] §aYou cleared Bob's chat."));
    assertTrue(printed.contains("[Bob] §aYour chat was cleared by §2Alice§a."));
  }

  @Test
  void clearMyChatClearsAPlayerAndRefusesTheConsole() throws Exception
  {
    start(true);
    String printed = type("/cmc", "op Alice", "join Bob", "Alice: /clearmychat");
    assertTrue(printed.contains("§cOnly a player can clear their own chat."));
    assertEquals(100, count(printed, "[Alice]  "));
    assertEquals(0, count(printed, "[Bob]  "));
    assertTrue(printed.contains("[Alice] §aYou cleared your own chat."));
  }

  @Test
  void muteAndEnableAreSavedAndSurviveARestart() throws Exception
  {
    start(true);
    String printed = type("join Bob", "Bob: /chatmute", "/chatdisable", "/chatmute");
    assertTrue(printed.contains("[Bob] " + NO_PERMISSION));
    // Only the console's unprefixed copy is a whole-line match, so 1 means the second mute was
    // refused rather than announced again.
    assertEquals(1, count(printed, "§cThe chat was muted by §4CONSOLE§c."));
    assertTrue(printed.contains("[Bob] [bar] §cChat muted by CONSOLE"));
    assertTrue(printed.contains("§cThe chat is already muted."));
    server.stop();
    // The mute is kept in chatsconfig.yml, so the new server still finds the chat muted.
    start(true);
    printed = type("/chatmute", "/chatenable", "/chatenable");
    assertTrue(printed.contains("§cThe chat is already muted."));
    assertEquals(1, count(printed, "§aThe chat was enabled by §2CONSOLE§a."));
    assertTrue(printed.contains("§cThe chat is already enabled."));
    assertEquals(true, YamlConfiguration.loadConfiguration(data("chatsconfig.yml")).get("Chatenabled"));
  }

  @Test
  void mutedChatIsCancelledUnlessThePlayerMayTalk() throws Exception
  {
    start(true);
    // Carl holds clearchat.talk, so his line is broadcast and Bob, online since he typed, sees it.
    String printed = type("/chatmute", "Bob: hi", "perm Carl clearchat.talk", "Carl: hello");
    assertTrue(printed.contains("[Bob] §cThe server's chat is muted right now."));
    assertFalse(printed.contains("<Bob> hi"));
    assertTrue(printed.contains("[Bob] <Carl> hello"));
  }

  @Test
  void mutedCommandsPassOnlyWhenAllowedOrBypassed() throws Exception
  {
    start(true);
    // Bob's upper-case /MSG passes the mute and reaches dispatch, which has no such command; his
    // /cc is stopped once. Carl's clearchat.chatcommands lets /cc past the mute, where the
    // permission check refuses it.
    String printed = type("/chatmute", "Bob: /MSG Carl hi", "Bob: /cc", "perm Carl clearchat.chatcommands", "Carl: /cc");
    assertTrue(printed.contains("[Bob] Unknown command."));
    assertEquals(1, count(printed, "[Bob] §cThat command can't be used while the chat is muted."));
    assertTrue(printed.contains("[Carl] " + NO_PERMISSION));
  }

  @Test
  void spanishFallsBackToEnglishForAMissingKey() throws Exception
  {
    // Both files exist before start: español selects Spanish, whose single key answers /chatenable
    // while /cmc falls back to English.
    write("config.yml", "Language: español\n");
    write("spanish.yml", "chatalreadyenabled-message: '&cYa activado.'\n");
    start(true);
    String printed = type("/chatenable", "/cmc");
    assertTrue(printed.contains("§cYa activado."));
    assertTrue(printed.contains("§cOnly a player can clear their own chat."));
  }

  @Test
  void versionHelpersReadTheServerPackageAndVersionNumbers() throws Exception
  {
    start(true);
    assertEquals("", Main.plugin.getServerVersion());
    assertTrue(Main.plugin.Version_Pattern.matcher("v1_8_R3").matches());
    // 1.5.2 gives 152, its numbers written together.
    assertEquals(152, Main.plugin.getVersionNumber("1.5.2"));
  }
}
