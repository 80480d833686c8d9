// Stand-in for the IDE: what a compiler reported for the code model.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import java.io.File;
import java.util.List;
import java.util.Map;

public record CompilerInfo(CidrCompilerSwitches switches, List<String> defines, Map<OCCompilerFeatures.Type<?>, ?> features,
                           List<HeadersSearchPath> headersSearchPaths, List<File> implicitIncludes,
                           List<HeadersSearchPath> frameworksSearchPaths, List<String> warnings) {
}
