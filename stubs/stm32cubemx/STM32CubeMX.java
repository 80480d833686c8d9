// Stand-in for STM32CubeMX: "-q <script>" runs a script that saves <path>/<name>/<name>.ioc; "<file.ioc>"
// writes the code beside it as "Generate Code" does, with a .cproject for SW4STM32 or STM32CubeIDE.
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class STM32CubeMX {
  public static void main(String[] args) throws IOException {
    try {
      if (args.length == 2 && args[0].equals("-q")) script(Path.of(args[1]));
      else if (args.length == 1 && args[0].endsWith(".ioc")) generate(Path.of(args[0]).toAbsolutePath());
      else throw new IllegalArgumentException("usage: STM32CubeMX -q <script> | STM32CubeMX <file.ioc>");
    }
    catch (RuntimeException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }

  static void script(Path script) throws IOException {
    final Map<String, String> ioc = new TreeMap<>();
    String name = null, path = ".";
    for (String line : Files.readAllLines(script)) {
      final String[] w = Arrays.copyOf(line.trim().split("\\s+", 3), 3);
      switch (w[0] + (w[0].equals("project") ? " " + w[1] : "")) {
        case "" -> {}
        case "exit" -> { return; }
        case "load" -> {
          if (!isMcu(String.valueOf(w[1]))) throw new IllegalArgumentException("Unknown MCU: " + line);
          ioc.put("Mcu.Name", w[1]);
        }
        case "project toolchain" -> ioc.put("ProjectManager.TargetToolchain", Objects.requireNonNull(w[2], line));
        case "project generateunderroot" -> ioc.put("ProjectManager.UnderRoot", "" + "1".equals(w[2]));
        case "project name" -> name = Objects.requireNonNull(w[2], line);
        case "project path" -> path = Objects.requireNonNull(w[2], line);
        case "project save" -> {
          if (name == null || !ioc.containsKey("Mcu.Name")) throw new IllegalArgumentException("No MCU or name");
          ioc.put("ProjectManager.ProjectName", name);
          final StringBuilder text = new StringBuilder("#STM32CubeMX stand-in\nFile.Version=6\n");
          ioc.forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
          write(Path.of(path, name, name + ".ioc"), text.toString());
        }
        default -> throw new IllegalArgumentException("Unknown command: " + line);
      }
    }
  }

  private static boolean isMcu(String name) { return name.matches("STM32[A-Z]\\d\\w{5,}"); }

  static void generate(Path iocFile) throws IOException {
    final Properties ioc = new Properties();
    try (Reader reader = Files.newBufferedReader(iocFile)) { ioc.load(reader); }
    final String mcu = ioc.getProperty("Mcu.Name", "");
    if (!isMcu(mcu)) throw new IllegalArgumentException(iocFile + ": no MCU");
    final String toolchain = ioc.getProperty("ProjectManager.TargetToolchain", "");
    final String name = ioc.getProperty("ProjectManager.ProjectName", "project");
    final boolean ide = toolchain.equals("STM32CubeIDE");
    final Path dir = iocFile.getParent();
    final String core = ide ? "Core/" : "";
    final String device = mcu.substring(0, 9) + "xx";
    final String script = mcu.toUpperCase() + "_FLASH.ld";
    write(dir.resolve(core + "Inc/main.h"), "#ifndef MAIN_H\n#define MAIN_H\n#endif\n");
    // The main written here only loops forever, whereas the code the real tool generates also
    // initialises the HAL, the clocks and the configured peripherals.
    write(dir.resolve(core + "Src/main.c"), "#include \"main.h\"\n\nint main(void)\n{\n  for (;;) {\n  }\n}\n");
    write(dir.resolve((ide ? "Core/Startup/" : "startup/") + "startup_" + device.toLowerCase() + ".s"), STARTUP);
    final int flash = 16 << Math.max(0, "468BCEGI".indexOf(mcu.charAt(10))); // KB, by the size letter
    // RAM is taken as a quarter of the flash, at most 128 KB. For example, STM32F103C8Tx has '8'
    // at index 10, which gives 64 KB of flash and 16 KB of RAM. The real tool writes the device's
    // own sizes, which is 20 KB of RAM for that part.
    write(dir.resolve(script), LINKER_SCRIPT.formatted(mcu, flash, Math.min(flash / 4, 128)));
    if (!ide && !toolchain.equals("SW4STM32")) return;
    // The options as the toolchain's Eclipse names them; paths relative to its build folder.
    final String prefix = ide ? "com.st.stm32cube.ide.mcu.gnu.managedbuild." : "fr.ac6.managedbuild.";
    final String includes = list("../" + core + "Inc|../Drivers/STM32" + mcu.substring(5, 7) + "xx_HAL_Driver/Inc|../Drivers/CMSIS/Include");
    final StringBuilder configurations = new StringBuilder();
    for (String configuration : new String[]{"Debug", "Release"}) {
      configurations.append(CONFIGURATION.formatted(
        name, configuration, prefix, ide ? "option.target_mcu" : "option.gnu.cross.mcu", mcu,
        list((configuration.equals("Debug") ? "DEBUG|" : "") + "USE_HAL_DRIVER|" + device), includes,
        ide ? "tool.c.linker.option.script" : "tool.gnu.cross.c.linker.script",
        ide ? "${workspace_loc:/${ProjName}/" + script + "}" : "../" + script));
    }
    write(dir.resolve(".cproject"), CPROJECT.formatted(configurations, name));
  }

  private static String list(String values) {
    return values.replaceAll("([^|]+)\\|?", "<listOptionValue builtIn=\"false\" value=\"$1\"/>");
  }

  private static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    System.out.println("wrote " + file.toAbsolutePath().normalize());
  }

  /**
   * The vector table holds only the stack top and the reset entry, and reset calls main without
   * copying .data or zeroing .bss. The startup file the real tool writes does both and fills every
   * interrupt vector.
   */
  private static final String STARTUP = """
      .syntax unified
      .thumb
      .section .isr_vector,"a",%progbits
      .word _estack
      .word Reset_Handler
      .text
      .global Reset_Handler
      .thumb_func
    Reset_Handler:
      bl main
      b .
    """;
  private static final String LINKER_SCRIPT = """
    /* %s */
    ENTRY(Reset_Handler)
    MEMORY
    {
      FLASH (rx) : ORIGIN = 0x08000000, LENGTH = %dK
      RAM (xrw) : ORIGIN = 0x20000000, LENGTH = %dK
    }
    _estack = ORIGIN(RAM) + LENGTH(RAM);
    SECTIONS
    {
      .isr_vector : { KEEP(*(.isr_vector)) } >FLASH
      .text : { *(.text*) *(.rodata*) } >FLASH
      .data : { *(.data*) } >RAM AT> FLASH
      .bss : { *(.bss*) *(COMMON) } >RAM
    }
    """;
  private static final String CPROJECT = """
    <?xml version="1.0"?>
    <cproject>
    <storageModule moduleId="org.eclipse.cdt.core.settings">
    %s</storageModule>
    <storageModule moduleId="cdtBuildSystem" version="4.0.0"><project id="%2$s.null" name="%2$s"/></storageModule>
    </cproject>
    """;
  private static final String CONFIGURATION = """
    <cconfiguration id="%1$s.%2$s"><storageModule moduleId="cdtBuildSystem" version="4.0.0">
    <configuration name="%2$s"><toolChain>
    <option superClass="%3$s%4$s" value="%5$s" valueType="string"/>
    <tool superClass="%3$stool.c.compiler">
    <option superClass="%3$stool.c.compiler.option.definedsymbols" valueType="definedSymbols">%6$s</option>
    <option superClass="%3$stool.c.compiler.option.includepaths" valueType="includePath">%7$s</option>
    </tool>
    <tool superClass="%3$stool.c.linker">
    <option superClass="%3$s%8$s" value="%9$s" valueType="string"/>
    </tool>
    </toolChain></configuration></storageModule></cconfiguration>
    """;
}
