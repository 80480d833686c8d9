/*
 * Turns the project's .cproject file into a CMakeLists.txt. updateProject finds the project folder
 * and parses .cproject, then fills a bundled template with the project name, MCU, core flags,
 * linker script, defines and include paths taken from the Debug configuration. It then writes the
 * file, refreshes it in the VFS and schedules a CMake reload. The action runs this on the event's
 * project and reports failures in a dialog, while callers passing silent get a log warning
 * instead. A missing .cproject, unreadable XML, or a Debug configuration lacking the MCU or linker
 * script all take the same error path, and nothing is written then.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes CMakeLists.txt from the .cproject that STM32CubeMX generates. */
public class ConvertProjectAction extends AnAction implements DumbAware {
	/**
	 * Receives the warning when updateProject runs silently.
	 */
	private static final Logger LOG = Logger.getInstance(ConvertProjectAction.class);
	// .cproject paths are relative to the build folder ("../Inc") or workspace.
	private static final Pattern WORKSPACE_PATH = Pattern.compile("\\$\\{workspace_loc:/\\$\\{ProjName}/?(.*)}");

	@Override
	public void actionPerformed(@NotNull AnActionEvent e) {
		// Without a project in the event, nothing happens.
		final Project project = e.getProject();
		if (project != null) updateProject(project, false);
	}

	/**
	 * The first content root of any module, in module order; null when no module has one.
	 */
	public static @Nullable VirtualFile getRootDir(@NotNull Stream<Module> modules) {
		return modules.flatMap(module -> Stream.of(ModuleRootManager.getInstance(module).getContentRoots())).findFirst().orElse(null);
	}

	public static @Nullable VirtualFile getRootDir(@NotNull Project project) {
		return getRootDir(Stream.of(ModuleManager.getInstance(project).getModules()));
	}

	/** When silent (after a file change), a failure is only logged. */
	public static void updateProject(@NotNull Project project, boolean silent) {
		// The module root is preferred; the project's base path is used only when there is none.
		final VirtualFile rootDir = getRootDir(project);
		final File root = new File(rootDir != null ? rootDir.getPath() : project.getBasePath());
		final File cProject = new File(root, ".cproject");
		String error;
		try {
			if (cProject.isFile()) {
				final File cmakeLists = new File(root, "CMakeLists.txt");
				// The folder's name is the project name unless .cproject names one; the file is
				// overwritten each time.
				FileUtil.writeToFile(cmakeLists, createCMakeLists(new SAXBuilder().build(cProject).getRootElement(), root.getName()));
				// Written past the VFS, so refreshed.
				LocalFileSystem.getInstance().refreshAndFindFileByIoFile(cmakeLists);
				// Schedules a CMake reload so that the new CMakeLists.txt takes effect.
				CMakeWorkspace.getInstance(project).scheduleReload(true);
				return;
			}
			// Reached only when .cproject is not a file; parse and content errors land in the
			// catch instead.
			error = EmbeddedBundle.message("cube.mx.convert.no.cproject", root.getPath());
		}
		catch (IOException | JDOMException e) {
			error = EmbeddedBundle.message("cube.mx.convert.cannot.read", cProject.getPath(), e.getMessage());
		}
		// Both paths get the same message; only the way it is shown differs.
		if (silent) LOG.warn(error);
		else EmbeddedMessages.showErrorMessage(project, EmbeddedBundle.message("cube.mx.convert.title"), error);
	}

	/** The template, filled from the project name and the Debug configuration. */
	@SuppressWarnings("unchecked")
	private static @NotNull String createCMakeLists(@NotNull Element cProject, @NotNull String defaultName) throws IOException {
		// A later named project element overrides an earlier one, and likewise the last
		// configuration named Debug is the one used.
		String name = defaultName;
		Element debug = null;
		// The filter with no name matches every element at any depth.
		for (Iterator<Element> it = cProject.getDescendants(new ElementFilter()); it.hasNext(); ) {
			final Element element = it.next();
			final String elementName = element.getAttributeValue("name");
			if (elementName != null && element.getName().equals("project")) name = elementName;
			if ("Debug".equals(elementName) && element.getName().equals("configuration")) debug = element;
		}
		// Without a Debug configuration there are no options to read, and nothing is written.
		if (debug == null) throw new IOException(EmbeddedBundle.message("cube.mx.convert.incomplete"));
		String mcu = null;
		String linkerScript = null;
		// Linked sets keep the first-seen order and drop repeats, so a define listed twice appears
		// once.
		final Set<String> defines = new LinkedHashSet<>();
		final Set<String> includes = new LinkedHashSet<>();
		// Only options below the Debug configuration are read, at any depth.
		for (Iterator<Element> it = debug.getDescendants(new ElementFilter("option")); it.hasNext(); ) {
			final Element option = it.next();
			final String superClass = option.getAttributeValue("superClass", "");
			final String valueType = option.getAttributeValue("valueType", "");
			final boolean isInclude = valueType.equals("includePath");
			if (isInclude || valueType.equals("definedSymbols")) {
				// Include paths are made root-relative, while defined symbols are kept as written.
				// A missing value attribute gives "", which for an include becomes ".".
				for (Element value : (List<Element>)option.getChildren("listOptionValue")) {
					final String text = value.getAttributeValue("value", "");
					(isInclude ? includes : defines).add(isInclude ? rootRelative(text) : text);
				}
			}
			else if (superClass.endsWith("mcu")) {
				mcu = option.getAttributeValue("value");
			}
			else if (superClass.contains("linker") && superClass.endsWith("script")) {
				linkerScript = rootRelative(option.getAttributeValue("value", ""));
			}
		}
		// The MCU and linker script are both required; a missing or empty one fails just like a
		// missing Debug configuration.
		if (StringUtil.isEmpty(mcu) || StringUtil.isEmpty(linkerScript)) throw new IOException(EmbeddedBundle.message("cube.mx.convert.incomplete"));
		final String template;
		// The bundled template is read as UTF-8 on each call.
		try (InputStream in = ConvertProjectAction.class.getResourceAsStream("/templates/stm32cubemx/CMakeLists.txt")) {
			template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Each placeholder is replaced wherever it occurs in the template.
		return template.replace("@NAME@", name)
			.replace("@MCU@", mcu)
			.replace("@CORE_FLAGS@", coreFlags(mcu))
			.replace("@LINKER_SCRIPT@", linkerScript)
			.replace("@DEFINES@", cmakeArguments(defines))
			.replace("@INCLUDES@", cmakeArguments(includes));
	}

	/**
	 * E.g. "${workspace_loc:/${ProjName}/Inc}" gives Inc, "../Inc" gives Inc, and
	 * "${workspace_loc:/${ProjName}}" gives "."; only one leading ../ is removed, so "../../x"
	 * gives "../x".
	 */
	private static @NotNull String rootRelative(@NotNull String path) {
		// Quotes are removed first, so a quoted workspace path still matches; only the first match
		// is replaced and the rest of the text is kept.
		final String relative = WORKSPACE_PATH.matcher(path.replace("\"", "")).replaceFirst("$1");
		return relative.startsWith("../") ? relative.substring(3) : relative.isEmpty() ? "." : relative;
	}

	/** From the MCU's family: an STM32F0 is a Cortex-M0; an STM32F4 a Cortex-M4 with an FPU. */
	private static @NotNull String coreFlags(@NotNull String mcu) {
		// The characters at indexes 5 and 6 of the MCU name pick the case; a name shorter than
		// seven characters takes the default.
		return switch (mcu.length() < 7 ? "" : mcu.substring(5, 7)) {
			case "F0" -> "-mcpu=cortex-m0";
			case "G0", "L0" -> "-mcpu=cortex-m0plus";
			case "F1", "F2", "L1" -> "-mcpu=cortex-m3";
			case "F3", "F4", "G4", "L4" -> "-mcpu=cortex-m4 -mfpu=fpv4-sp-d16 -mfloat-abi=hard";
			case "F7", "H7" -> "-mcpu=cortex-m7 -mfpu=fpv5-d16 -mfloat-abi=hard";
			default -> "-mcpu=cortex-m0"; // runs on every Cortex-M
		} + " -mthumb";
	}

	/**
	 * Each value is quoted, with inner quotes escaped, and put on its own indented line. E.g. A
	 * and B="x" give "A" and then "B=\"x\"" on the next line; an empty set gives "".
	 */
	private static @NotNull String cmakeArguments(@NotNull Set<String> values) {
		return values.stream()
			.map(value -> '"' + value.replace("\"", "\\\"") + '"')
			.collect(Collectors.joining("\n    "));
	}
}
