/*
 * Builds the debugger's Peripherals tab: a toolbar with one load action above a tree. The tree's
 * hidden root has one child per loaded SVD file, each holding peripherals and, below them,
 * registers. registerPeripheralTab creates the panel for a debug process, adds it to the run
 * layout and makes every session pause call updateValues. Loading asks for a file, parses it with
 * readFile, appends its subtree and updates at once rather than waiting for the next pause.
 * updateValues hands every register of every loaded file to SvdAddressCoalescer, together with the
 * process and a callback that marks every node changed on the event thread.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSessionListener;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.memory.Address;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The debugger's Peripherals tab: the loaded SVD files' registers, read at each pause.
 */
public final class SvdPanel extends JPanel {
    /**
     * Supplies the project for the chooser and dialogs, and is passed on when values are updated.
     */
    private final CidrDebugProcess myProcess;
    // Also read on the debugger thread.
    private final List<SvdFile> myFiles = new CopyOnWriteArrayList<>();
    /**
     * One child per loaded file, in load order.
     */
    private final DefaultMutableTreeNode myRoot = new DefaultMutableTreeNode();
    // The hidden root allows children, so it is no leaf and is expanded while empty.
    private final DefaultTreeModel myModel = new DefaultTreeModel(myRoot, true);
    /**
     * Shown with the root hidden, so the files appear as top-level rows.
     */
    private final JTree myTree = new JTree(myModel);

    /**
     * Panels come only from registerPeripheralTab, which also hooks them to the session.
     */
    private SvdPanel(@NotNull CidrDebugProcess process) {
        super(new BorderLayout());
        myProcess = process;
        myTree.setRootVisible(false);
        // The toolbar holds a single action that loads a file; its texts are suppliers, looked up
        // when they are shown.
        add(ActionManager.getInstance().createActionToolbar("SvdPanel", new DefaultActionGroup(new AnAction(
                EmbeddedBundle.messagePointer("svd.load.text"), EmbeddedBundle.messagePointer("svd.load.description"), AllIcons.Actions.MenuOpen) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                loadChosenFile();
            }
        }), true).getComponent(), BorderLayout.NORTH);
        // Added without a constraint, so BorderLayout puts the tree in the center, below the
        // toolbar.
        add(new JScrollPane(myTree));
    }

    public static void registerPeripheralTab(@NotNull CidrDebugProcess process, @NotNull RunnerLayoutUi ui) {
        final SvdPanel panel = new SvdPanel(process);
        // Every pause of the session refreshes the values.
        process.getSession().addSessionListener(new XDebugSessionListener() {
            @Override
            public void sessionPaused() {
                panel.updateValues();
            }
        });
        // The tree is given as the tab's preferred focus component; the tab title comes from the
        // bundle.
        ui.addContent(ui.createContent("SvdPanel", panel, EmbeddedBundle.message("svd.tab.title"), null, panel.myTree));
    }

    private void loadChosenFile() {
        // Only single files with the svd extension can be chosen; cancelling gives null and ends
        // the load here.
        final VirtualFile file = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFileDescriptor("svd")
                .withTitle(EmbeddedBundle.message("svd.load.title")), myProcess.getProject(), null);
        if (file == null) {
            return;
        }
        try {
            // Any exception while reading is shown in an error dialog, and nothing is added.
            myFiles.add(readFile(new File(file.getPath())));
        } catch (Exception e) {
            Messages.showErrorDialog(myProcess.getProject(), EmbeddedBundle.message("svd.load.failed", file.getPath(), e.getMessage()),
                    EmbeddedBundle.message("svd.load.title"));
            return;
        }
        // The last element is the file just added; inserting through the model tells the tree
        // about the new row.
        myModel.insertNodeInto(treeNode(myFiles.get(myFiles.size() - 1)), myRoot, myRoot.getChildCount());
        // Reads the values at once instead of waiting for the next pause.
        updateValues();
    }

    @NotNull
    private static DefaultMutableTreeNode treeNode(@NotNull SvdNode<?> svdNode) {
        // Only nodes with children allow children, and the model asks allowsChildren, so
        // registers, and peripherals without registers, show as leaves.
        final DefaultMutableTreeNode result = new DefaultMutableTreeNode(svdNode, !svdNode.getChildren().isEmpty());
        svdNode.getChildren().forEach(child -> result.add(treeNode(child)));
        return result;
    }

    private void updateValues() {
        // Only the third level, the registers, is collected; files and peripherals hold no values.
        final List<SvdNode<?>> registers = new ArrayList<>();
        myFiles.forEach(file -> file.getChildren().forEach(peripheral -> registers.addAll(peripheral.getChildren())));
        // The tree measures each changed text anew.
        SvdAddressCoalescer.create(registers).updateValues(myProcess, () -> ApplicationManager.getApplication()
                .invokeLater(() -> myRoot.depthFirstEnumeration().asIterator().forEachRemaining(myModel::nodeChanged)));
    }

    /**
     * Reads a CMSIS-SVD file. A derived peripheral takes what it lacks from its base; a register's size and
     * access default to its peripheral's, then the device's.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    static SvdFile readFile(@NotNull File file) throws Exception {
        // The root element is the device, the last place where size and access are looked up.
        final Element device = new SAXBuilder().build(file).getRootElement();
        final List<Element> peripherals = device.getChild("peripherals").getChildren("peripheral");
        final List<SvdNodeBase<?>> nodes = new ArrayList<>();
        for (final Element peripheral : peripherals) {
            final String name = text("name", "", peripheral);
            // The base is the peripheral in the same file whose name equals derivedFrom. Without
            // that attribute, or without a match, it is null and the lookups skip it.
            final Element base = peripherals.stream()
                    .filter(p -> text("name", "", p).equals(peripheral.getAttributeValue("derivedFrom"))).findFirst().orElse(null);
            // Long.decode accepts 0x hex, e.g. 0x1000. With no base address in the peripheral or
            // its base, the fallback "" fails the decode and with it the whole load.
            final Address address = Address.fromUnsignedLong(Long.decode(text("baseAddress", "", peripheral, base)));
            // A peripheral's own registers win; a derived one without any takes its base's list.
            final Element registerList = (base == null || peripheral.getChild("registers") != null ? peripheral : base).getChild("registers");
            final List<SvdRegister> registers = new ArrayList<>();
            // A peripheral with no register list gets no children.
            for (final Element register : registerList == null ? List.<Element>of() : (List<Element>) registerList.getChildren("register")) {
                // The name serves as both name and id. The address is the peripheral's base plus
                // the offset, e.g. 0x1000 and 0x20 give 0x1020. An access text that names no
                // constant makes valueOf throw, failing the load.
                registers.add(new SvdRegister(text("name", "", register), text("name", "", register),
                        text("description", "", register), address.plus(Long.decode(text("addressOffset", "", register))),
                        Integer.decode(text("size", "32", register, peripheral, base, device)),
                        // "read-writeOnce" is READ_WRITE_ONCE
                        SvdRegister.Access.valueOf(text("access", "read-write", register, peripheral, base, device)
                                .replaceAll("([a-z])([A-Z])", "$1_$2").replace('-', '_').toUpperCase(Locale.ROOT))));
            }
            // The description falls back to the base's when the peripheral has none.
            final SvdNodeBase<SvdRegister> node = new SvdNodeBase<>(name, name, text("description", "", peripheral, base));
            node.setChildren(registers);
            nodes.add(node);
        }
        // The file node shows the file name and uses the full path as its id.
        final SvdFile result = new SvdFile(file.getName(), file.getPath());
        result.setChildren(nodes);
        return result;
    }

    // The child's text from the first element having it: a register's size, else its peripheral's.
    @NotNull
    private static String text(@NotNull String name, @NotNull String fallback, @Nullable Element... elements) {
        for (final Element element : elements) {
            if (element != null && element.getChild(name) != null) {
                return element.getChildTextTrim(name);
            }
        }
        return fallback;
    }
}
