/*
 * Lets the platform open a .ioc file as a project. The file's parent directory is opened or
 * imported as the project. Then the .ioc file itself is opened in an editor, where
 * CubeMXFileEditorProvider accepts it by extension.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectOpenProcessor;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;

import icons.CLionEmbeddedIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXOpenProcessor extends ProjectOpenProcessor {
	@NotNull
	@Override
	public String getName() {
		return EmbeddedBundle.message("stm32cubemx");
	}

	@Nullable
	@Override
	public Icon getIcon() {
		return CLionEmbeddedIcons.IOCFileType;
	}

	@Override
	public boolean canOpenProject(@NotNull VirtualFile file) {
		// Only the name's extension is checked; the file's contents are not read.
		return FileUtilRt.extensionEquals(file.getName(), CubeMXFileType.EXTENSION);
	}

	@Nullable
	@Override
	public Project doOpenProject(@NotNull VirtualFile virtualFile, @Nullable Project projectToClose, boolean forceOpenInNewFrame) {
		final Project project = ProjectUtil.openOrImport(virtualFile.getParent().getPath(), projectToClose, forceOpenInNewFrame);
		if (project != null) {
			// The editor opens later on the UI thread, after this method has returned, and is
			// skipped if the project was disposed in between. When opening fails, null is passed
			// back to the caller and nothing else runs.
			ApplicationManager.getApplication().invokeLater(() -> {
				if (!project.isDisposed()) {
					final OpenFileDescriptor openDesc = new OpenFileDescriptor(project, virtualFile);
					FileEditorManager.getInstance(project).openEditor(openDesc, true);
				}
			});
		}
		return project;
	}
}
