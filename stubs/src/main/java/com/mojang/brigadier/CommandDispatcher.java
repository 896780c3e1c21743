// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike brigadier's, this dispatcher follows no redirects or forks: execute runs the one command
 * it reaches, once, with a context that holds only the source and the parsed arguments.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses and runs one command line (no leading slash); errors carry vanilla's messages. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null, 0);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            if (parse.depth == 0) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        if (parse.command == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    /** Result of parsing: where the reader stopped, what was read, the command reached, how many nodes deep. */
    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command, int depth,
            List<CommandSyntaxException> errors) {
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
            Command<S> command, int depth) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue; // a node the source may not use is invisible
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, childArguments, child.getCommand(), depth + 1));
            } else {
                potentials.add(new Parse<>(reader, childArguments, child.getCommand(), depth + 1, List.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Prefer a parse that read the whole line, then one without errors.
            potentials.sort(Comparator.<Parse<S>, Boolean>comparing(p -> p.reader.canRead())
                    .thenComparing(p -> !p.errors.isEmpty()));
            return potentials.get(0);
        }
        return new Parse<>(original, arguments, command, depth, errors);
    }
}
