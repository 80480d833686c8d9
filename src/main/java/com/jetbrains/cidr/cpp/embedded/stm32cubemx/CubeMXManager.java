/*
 * Tracks the STM32CubeMX state of a project's root directory and broadcasts it on TOPIC. On
 * project open, or on a call to notifyPossibleCubeMXChanges, it subscribes to file-system events
 * if the root lists at least one .ioc file. After that, events touching .ioc or .cproject files
 * queue one update on the UI thread. The update reads the .ioc named after the directory, derives
 * a CubeStatus and target MCU, publishes them when they change, and may ask ConvertProjectAction
 * to regenerate the project.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXManager implements BulkFileListener, ProjectComponent {
	public static final int FILE_MTIME_TOLERANCE_S = 10; // Ignore mtime difference for files that were modified not more than 10 seconds ago

	public interface CubeStatusListener {
		void cubeMxStatusUpdated(@NotNull CubeMXManager cubeManager);
	}
	/**
	 * Subscribers receive the manager itself and read its getters. A message goes out when the
	 * status or MCU changes and when the utility-running flag flips.
	 */
	public static final Topic<CubeStatusListener> TOPIC = Topic.create("STM32CubeMX Project Updates", CubeStatusListener.class);

	@Contract("!null->!null")
	public static CubeMXManager getInstance(@Nullable Project project) {
		return project == null ? null : project.getComponent(CubeMXManager.class);
	}

	private final Project myProject;
	private VirtualFile myProjectDir;
	private MessageBus myMessageBus;
	private MessageBusConnection myConnection;
	/**
	 * This flag is true while an update is queued, so a burst of file events produces a single
	 * update.
	 */
	private final AtomicBoolean cmakeUpdateScheduled = new AtomicBoolean(false);

	/**
	 * These fields are volatile so reads on any thread see the last values the update wrote. The
	 * status stays BROKEN until an update finds a usable .ioc.
	 */
	private volatile @NotNull CubeStatus myStatus = CubeStatus.BROKEN;
	private volatile @Nullable String myTargetMCU = null;
	private volatile boolean myUtilityRunning;

	public CubeMXManager(@NotNull Project project) {
		myProject = project;
	}

	@Override
	public void projectOpened() {
		notifyPossibleCubeMXChanges();
	}

	public void notifyPossibleCubeMXChanges() {
		// The bus is fetched on every call. The connection is made at most once, and while no .ioc
		// file has been found, each later call scans the root again.
		myMessageBus = myProject.getMessageBus();
		if (myConnection == null) {
			myProjectDir = ConvertProjectAction.getRootDir(myProject);
			if (myProjectDir != null) {
				// java.io.File.list returns null when the path cannot be listed, which the
				// following check handles.
				final String[] projectRootFiles = VfsUtilCore.virtualToIoFile(myProjectDir).list();

				// Check if there are .ioc files in the directory
				if (projectRootFiles != null && Stream.of(projectRootFiles).anyMatch(path -> FileUtilRt.extensionEquals(path, CubeMXFileType.EXTENSION))) {
					myConnection = myMessageBus.connect(myProject);
					myConnection.subscribe(VirtualFileManager.VFS_CHANGES, this);
					scheduleProjectUpdate();
				}
			}
		}
	}

	private void scheduleProjectUpdate() {
		// getAndSet returns the previous flag, so only the first call after a finished update
		// queues work. For example, ten events in a row queue one doUpdateProjectStatus.
		if (myProjectDir != null && !cmakeUpdateScheduled.getAndSet(true)) {
			ApplicationManager.getApplication().invokeLater(this::doUpdateProjectStatus);
		}
	}

	@Override
	public void projectClosed() {
		if (myConnection != null) {
			myConnection.disconnect();
		}
	}

	public @NotNull CubeStatus getStatus() {
		return myStatus;
	}

	public @Nullable String getTargetMCU() {
		return myTargetMCU;
	}

	@Override
	public void after(@NotNull List<? extends VFileEvent> events) {
		for (VFileEvent event : events) {
			final String path = event.getPath();
			// A .ioc or .cproject path in any directory matches. One match is enough because the
			// update rescans the root anyway.
			if (FileUtilRt.extensionEquals(path, CubeMXFileType.EXTENSION) || StringUtil.endsWithIgnoreCase(path, "/.cproject")) {
				scheduleProjectUpdate();
				break;
			}
		}
	}

	private void doUpdateProjectStatus() {
		if (myProject.isDisposed()) {
			return;
		}
		try {
			// The status defaults to BROKEN, which covers a missing .ioc, a read failure, or a
			// file with no properties.
			final VirtualFile iocFile = findIocFile(myProjectDir, false);
			CubeStatus newStatus = CubeStatus.BROKEN;
			String newTargetMCU = null;

			VirtualFile cProject = null;
			if (iocFile != null) {
				final Properties properties = new Properties();
				try (InputStream stream = iocFile.getInputStream()) {
					properties.load(stream);
					if (properties.size() > 0) {
						final String targetIde = properties.getProperty("ProjectManager.TargetToolchain", "");
						// For these toolchains the .cproject decides the status. A missing
						// .cproject gives REQUIRES_GENERATION, and a .ioc more than 10 s newer
						// gives OUTDATED. A .cproject that is a directory leaves the status
						// BROKEN. Toolchains starting with EWARM are OK without checks, and any
						// other value, including an absent key, gives WRONG_TARGET.
						if ("SW4STM32".equalsIgnoreCase(targetIde) || "STM32CubeIDE".equalsIgnoreCase(targetIde)) {
							cProject = myProjectDir.findChild(".cproject");
							if (cProject == null) {
								newStatus = CubeStatus.REQUIRES_GENERATION;
							} else if (!cProject.isDirectory()) {
								if (notNewerThan(iocFile, cProject, FILE_MTIME_TOLERANCE_S)) {
									newStatus = CubeStatus.OK;
								} else {
									newStatus = CubeStatus.OUTDATED;
								}
							}
						} else if (targetIde.toUpperCase(Locale.ROOT).startsWith("EWARM")) {
							newStatus = CubeStatus.OK;
						} else {
							newStatus = CubeStatus.WRONG_TARGET;
						}
						newTargetMCU = properties.getProperty("Mcu.Name");
					}
				} catch (IOException ignore) { }
			}
			// Listeners are notified synchronously, and only when the status or MCU differs from
			// the stored values, so an update that repeats the same result stays silent.
			if (!Objects.equals(myStatus, newStatus) || !Objects.equals(myTargetMCU, newTargetMCU)) {
				myStatus = newStatus;
				myTargetMCU = newTargetMCU;
				myMessageBus.syncPublisher(TOPIC).cubeMxStatusUpdated(this);
			}

			// myStatus now holds the new status. Regeneration runs only when a real .cproject
			// exists and code has been generated at least once.
			if (cProject != null && (myStatus == CubeStatus.OK || myStatus == CubeStatus.OUTDATED)) {
				final VirtualFile cmakeLists = myProjectDir.findChild("CMakeLists.txt");
				// This uses zero tolerance. For example, CMakeLists.txt and .cproject both at 100
				// s regenerate, while CMakeLists.txt at 101 s is left alone.
				if (cmakeLists == null || notNewerThan(cmakeLists, cProject, 0)) {
					ConvertProjectAction.updateProject(myProject, true);
				}
			}
		} finally {
			// The flag is cleared even if the update throws; otherwise no later file event could
			// queue another update.
			cmakeUpdateScheduled.set(false);
		}
	}

	/**
	 * Only the .ioc named after the directory counts: for a directory "blinky" the method looks
	 * for "blinky.ioc" and ignores other .ioc files. refreshFirst makes the VFS check the disk
	 * before the lookup. A directory with that name yields null.
	 */
	public static @Nullable VirtualFile findIocFile(@NotNull VirtualFile projectDir, boolean refreshFirst) {
		final String iocFileName = projectDir.getNameWithoutExtension() + "." + CubeMXFileType.EXTENSION;
		VirtualFile iocFile;
		if (refreshFirst) {
			iocFile = VfsUtil.refreshAndFindChild(projectDir, iocFileName);
		} else {
			iocFile = projectDir.findChild(iocFileName);
		}
		if (iocFile != null && !iocFile.isDirectory()) {
			return iocFile;
		} else {
			return null;
		}
	}

	public boolean isUtilityRunning() {
		return myUtilityRunning;
	}

	/**
	 * The method publishes only on a real change. It relies on myMessageBus having been set by an
	 * earlier notifyPossibleCubeMXChanges call.
	 */
	public void cubeUtilityStatus(boolean running) {
		if (running != myUtilityRunning) {
			myUtilityRunning = running;
			myMessageBus.syncPublisher(TOPIC).cubeMxStatusUpdated(this);
		}
	}

	private static boolean notNewerThan(VirtualFile fileA, VirtualFile fileB, int timeToleranceS) {
		// Compares on-disk mtimes in milliseconds, converting the tolerance from seconds. For
		// example, a .ioc at 1,000,000 ms against a .cproject at 995,000 ms with 10 s tolerance
		// gives 1,000,000 ≤ 1,005,000, which counts as not newer.
		return VfsUtilCore.virtualToIoFile(fileA).lastModified() <= VfsUtilCore.virtualToIoFile(fileB).lastModified() + timeToleranceS * 1000L;
	}

	public enum CubeStatus {
		BROKEN, // Missing or something is wrong with the .ioc file
		WRONG_TARGET, // Project was created for unsupported IDE
		REQUIRES_GENERATION, // .ioc present, but code was never generated
		OUTDATED, // .ioc modified after code generation
		OK
	}
}
