/*
 * Describes .ioc files to the platform through one shared instance. They are read-only, non-binary
 * text read as US-ASCII, with a localized description and their own icon. The string "ioc" serves
 * as both the type's name and its default extension, so other classes compare file names against
 * EXTENSION or getDefaultExtension interchangeably.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;

import icons.CLionEmbeddedIcons;

import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXFileType implements FileType {
	public static final CubeMXFileType INSTANCE = new CubeMXFileType();
	public static final String EXTENSION = "ioc";

	/**
	 * The private constructor keeps INSTANCE as the only object of this type.
	 */
	private CubeMXFileType() {}

	@NotNull
	@Override
	public String getName() {
		return EXTENSION;
	}

	@NotNull
	@Override
	public String getDescription() {
		return EmbeddedBundle.message("stm32cubemx.project");
	}

	@NotNull
	@Override
	public String getDefaultExtension() {
		return EXTENSION;
	}

	@Nullable
	@Override
	public Icon getIcon() {
		return CLionEmbeddedIcons.IOCFileType;
	}

	@Override
	public boolean isBinary() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
		return StandardCharsets.US_ASCII.name();
	}
}
