// Stand-in for the IDE: a configuration that debugs an executable through a GDB server. The IDE's part of its
// XML: "executable", "working-dir" and "envs" ("A=1;B=2") on the configuration element; server, server-args,
// remote, download-type, warmup-ms and the debugger on the "custom-gdb-server" element.
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.configurations.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.*;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper;
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteRunConfigurationKt;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import java.io.File;
import java.util.*;
import org.jdom.Element;

public abstract class GdbServerRunConfiguration extends RunConfiguration implements CommonProgramRunConfigurationParameters {
  private static final List<String> OWN = List.of("executable", "working-dir", "envs"), SERVER = List.of("server", "server-args", "remote");
  private final Map<String, String> myValues = new HashMap<>();
  private final DebuggerData myDebuggerData = new DebuggerData();
  private DownloadType myDownloadType = DownloadType.ALWAYS;
  private int myWarmupMs;
  protected GdbServerRunConfiguration(Project project, ConfigurationFactory factory, String name) { super(project, factory, name); }
  public CidrCompoundConfigurationHelper getHelper() { return new CidrCompoundConfigurationHelper(); }
  public DebuggerData getDebuggerData() { return myDebuggerData; }
  private String get(String key) { return myValues.getOrDefault(key, ""); }
  /** The executable that is flashed and debugged. */
  public String getExecutable() { return get("executable"); }
  public void setExecutable(String value) { myValues.put("executable", value); }
  public String getWorkingDirectory() { return get("working-dir"); }
  public void setWorkingDirectory(String value) { myValues.put("working-dir", value); }
  public String getEnvs() { return get("envs"); }
  public void setEnvs(String value) { myValues.put("envs", value); }
  public String getServerExecutable() { return get("server"); }
  public void setServerExecutable(String value) { myValues.put("server", value); }
  /** The server's arguments. */
  public String getProgramParameters() { return get("server-args"); }
  public void setProgramParameters(String value) { myValues.put("server-args", value); }
  public String getGdbRemoteString() { return get("remote"); }
  public void setGdbRemoteString(String value) { myValues.put("remote", value); }
  public DownloadType getDownloadType() { return myDownloadType; }
  public void setDownloadType(DownloadType value) { myDownloadType = value; }
  public int getWarmupMs() { return myWarmupMs; }
  public void setWarmupMs(int value) { myWarmupMs = value; }
  protected boolean serverExecutableIsNotEmpty() { return !StringUtil.isEmptyOrSpaces(getServerExecutable()); }
  protected boolean serverExecutableExists() { return new File(getServerExecutable()).isFile(); }
  public void checkConfiguration() throws RuntimeConfigurationException { doCheckConfiguration(true); }

  /** runConfig adds what only running needs: the server's program. */
  public void doCheckConfiguration(boolean runConfig) throws RuntimeConfigurationException {
    CLionRemoteRunConfigurationKt.checkDebuggerToolchain(myDebuggerData.getOrCreateDebuggerToolchain(), getProject());
    if (runConfig && !serverExecutableExists()) throw new RuntimeConfigurationException("The GDB server is not found: " + getServerExecutable());
  }

  public void readExternal(Element element) throws InvalidDataException {
    OWN.forEach(key -> myValues.put(key, element.getAttributeValue(key, "")));
    readExternalGdbServerInfo(element);
  }

  public void writeExternal(Element element) throws WriteExternalException {
    OWN.forEach(key -> element.setAttribute(key, get(key)));
    writeExternalGdbServerInfo(element);
  }

  public void readExternalGdbServerInfo(Element element) throws InvalidDataException {
    final Element server = element.getChild("custom-gdb-server");
    if (server == null) return;
    SERVER.forEach(key -> myValues.put(key, server.getAttributeValue(key, "")));
    myDownloadType = Utils.readEnumAttr(server, "download-type", DownloadType.ALWAYS);
    myWarmupMs = Utils.readIntAttr(server, "warmup-ms", 0);
    myDebuggerData.readExternal(server);
  }

  public void writeExternalGdbServerInfo(Element element) throws WriteExternalException {
    final Element server = new Element("custom-gdb-server");
    SERVER.forEach(key -> server.setAttribute(key, get(key)));
    server.setAttribute("download-type", myDownloadType.name()).setAttribute("warmup-ms", String.valueOf(myWarmupMs));
    myDebuggerData.writeExternal(server);
    element.addContent(server);
  }

  /** The debugger: a toolchain's, by name ("debugger" attribute). */
  public static class DebuggerData {
    private String myName = "Default";
    public CPPToolchains.Toolchain getOrCreateDebuggerToolchain() { return new CPPToolchains.Toolchain(myName); }
    public void setToolchainName(String name) { myName = name; }
    public void readExternal(Element element) { myName = element.getAttributeValue("debugger", "Default"); }
    public void writeExternal(Element element) { element.setAttribute("debugger", myName); }
  }
}
