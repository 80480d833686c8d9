/*
 * Supplies the editor for files whose extension equals the CubeMX file type's default extension.
 * accept selects the file, createEditor builds a CubeMXFileEditor for it, and the
 * HIDE_DEFAULT_EDITOR policy hides the platform's default editor so only this one is shown.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class CubeMXFileEditorProvider implements FileEditorProvider, DumbAware {
	@Override
	public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
		// Calling equals on the constant side means a file without an extension never matches and
		// never throws.
		return CubeMXFileType.INSTANCE.getDefaultExtension().equals(file.getExtension());
	}

	@NotNull
	@Override
	public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
		return new CubeMXFileEditor(project, file);
	}

	@NotNull
	@Override
	public String getEditorTypeId() {
		return "IocFileEditor";
	}

	@NotNull
	@Override
	public FileEditorPolicy getPolicy() {
		return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
	}
}
