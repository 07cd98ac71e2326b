/*
 * Stand-in for the "mxgraph" plugin (vnd.plugin.mxgraph), a renderer plugin that is not part of
 * this module: it offers the LayoutRenderer and ServiceRenderer that draw a network view (a
 * layout's cloud) or a service view (a cloud) as mxGraph model XML, a (fixed) mxGraph stylesheet,
 * SVG, or onto a Graphics2D. The drawing is plain: the cloud's nodes on a circle with their names,
 * and a line for each link between them, labelled with its tag. As a GraphViewRenderer it gives a
 * layout's or a cloud's view as {bounds, {"links"|"nodes": the SVG elements as text}, the SVG
 * document}, the form GraphViewState diffs. Like a deployed plugin it sends
 * its registration message (name com.dalvevan.vnd.plugin.mxgraph) when the container starts it.
 */
package standin.mxgraph;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.GraphViewRenderer;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.LayoutRenderer;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.ServiceRenderer;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.PostConstruct;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

@Singleton(name = "MxGraphPlugin")
@Startup
@Local(PluginLocal.class)
public class MxGraphPlugin implements PluginLocal {

    public static final String NAME = "com.dalvevan.vnd.plugin.mxgraph";

    @PersistenceContext
    private EntityManager em;

    private final Renderer renderer = new Renderer();

    @PostConstruct
    public void register() {
        try {
            Start.registerPlugin(NAME, "java:global/dalvevan/MxGraphPlugin");
        } catch (Exception e) {
            throw new IllegalStateException("mxgraph stand-in: registration failed", e);
        }
    }

    @Override
    public String getUid() {
        return NAME;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public <T> T getImplementationFor(Class<T> clazz) {
        return clazz.isInstance(renderer) ? clazz.cast(renderer) : null;
    }

    @Override
    public <T> List<T> getImplementationsFor(Class<T> clazz) {
        T impl = getImplementationFor(clazz);
        return impl == null ? null : Collections.singletonList(impl);
    }

    /** The cloud's nodes and the links that join two of them. */
    private static final class View {
        final List<Node> nodes = new ArrayList<>();
        final Set<Link> links = new LinkedHashSet<>();

        View(Cloud cloud) {
            if (cloud != null) {
                for (CloudMember m : cloud.getCloudMembers()) {
                    if (m instanceof Node) {
                        nodes.add((Node) m);
                    }
                }
                nodes.sort((a, b) -> Long.compare(a.getId(), b.getId()));
                for (Node n : nodes) {
                    for (NetworkInterface nif : n.getInterfaces()) {
                        for (Link l : nif.getLinks()) {
                            if (nodes.contains(l.getFirstNode()) && nodes.contains(l.getLastNode())) {
                                links.add(l);
                            }
                        }
                    }
                }
            }
        }

        double[] position(Node n, double w, double h) {
            int i = nodes.indexOf(n);
            double a = 2 * Math.PI * i / Math.max(1, nodes.size());
            return new double[] {w / 2 + w * 0.35 * Math.cos(a), h / 2 + h * 0.35 * Math.sin(a)};
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private final class Renderer implements ServiceRenderer, LayoutRenderer, GraphViewRenderer {

        @Override
        public Object[] renderViewAsList(Key viewKey) {
            Cloud cloud = "layout".equals(viewKey.getType()) ? layoutCloud(viewKey.getId())
                    : "cloud_element".equals(viewKey.getType()) ? cloud(viewKey.getId()) : null;
            if (cloud == null) {
                return null;
            }
            String svg = svg(new View(cloud));
            Map<String, String> bounds = new HashMap<>();
            bounds.put("width", "400");
            bounds.put("height", "300");
            Map<String, Set<String>> graph = new HashMap<>();
            graph.put("links", new TreeSet<String>());
            graph.put("nodes", new TreeSet<String>());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<line .*?</line>|<g .*?</g>").matcher(svg);
            while (m.find()) {
                graph.get(m.group().startsWith("<line") ? "links" : "nodes").add(m.group());
            }
            try {
                return new Object[] {bounds, graph, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new java.io.StringReader(svg)))};
            } catch (Exception e) {
                throw new IllegalStateException("mxgraph stand-in: unreadable SVG", e);
            }
        }

        private Cloud cloud(long cloudId) {
            return em.find(Cloud.class, cloudId);
        }

        private Cloud layoutCloud(long layoutId) {
            Layout layout = em.find(Layout.class, layoutId);
            return layout == null ? null : layout.getCloud();
        }

        private String svg(View v) {
            double w = 400, h = 300;
            StringBuilder b = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"300\">");
            for (Link l : v.links) {
                double[] p = v.position(l.getFirstNode(), w, h), q = v.position(l.getLastNode(), w, h);
                b.append(String.format("<line id=\"link-%d\" x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"black\"><title>%s</title></line>",
                        l.getId(), p[0], p[1], q[0], q[1], esc(l.getTag())));
            }
            for (Node n : v.nodes) {
                double[] p = v.position(n, w, h);
                b.append(String.format("<g id=\"node-%d\"><circle cx=\"%.1f\" cy=\"%.1f\" r=\"12\" fill=\"white\" stroke=\"black\"/>"
                        + "<text x=\"%.1f\" y=\"%.1f\" text-anchor=\"middle\">%s</text></g>",
                        n.getId(), p[0], p[1], p[0], p[1] + 26, esc(n.getName())));
            }
            return b.append("</svg>").toString();
        }

        private String mxgraph(View v) {
            StringBuilder b = new StringBuilder("<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>");
            for (Node n : v.nodes) {
                double[] p = v.position(n, 400, 300);
                b.append(String.format("<mxCell id=\"n%d\" value=\"%s\" vertex=\"1\" parent=\"1\"><mxGeometry x=\"%.1f\" y=\"%.1f\" width=\"24\" height=\"24\" as=\"geometry\"/></mxCell>",
                        n.getId(), esc(n.getName()), p[0] - 12, p[1] - 12));
            }
            for (Link l : v.links) {
                b.append(String.format("<mxCell id=\"l%d\" value=\"%s\" edge=\"1\" parent=\"1\" source=\"n%d\" target=\"n%d\"><mxGeometry relative=\"1\" as=\"geometry\"/></mxCell>",
                        l.getId(), esc(l.getTag()), l.getFirstNode().getId(), l.getLastNode().getId()));
            }
            return b.append("</root></mxGraphModel>").toString();
        }

        private InputStream render(Cloud cloud, String format) {
            View v = new View(cloud);
            String text;
            if ("svg".equals(format)) {
                text = svg(v);
            } else if ("mxgraphstylesheet".equals(format)) {
                text = "<mxStylesheet><add as=\"defaultVertex\"><add as=\"shape\" value=\"ellipse\"/></add>"
                        + "<add as=\"defaultEdge\"><add as=\"endArrow\" value=\"none\"/></add></mxStylesheet>";
            } else if ("mxgraph".equals(format)) {
                text = mxgraph(v);
            } else {
                throw new IllegalArgumentException("mxgraph stand-in: unknown format " + format);
            }
            return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }

        private void draw(View v, Graphics2D g, Rectangle2D area) {
            for (Link l : v.links) {
                double[] p = v.position(l.getFirstNode(), area.getWidth(), area.getHeight());
                double[] q = v.position(l.getLastNode(), area.getWidth(), area.getHeight());
                g.draw(new Line2D.Double(area.getX() + p[0], area.getY() + p[1], area.getX() + q[0], area.getY() + q[1]));
            }
            for (Node n : v.nodes) {
                double[] p = v.position(n, area.getWidth(), area.getHeight());
                g.drawString(n.getName() == null ? "" : n.getName(), (float) (area.getX() + p[0]), (float) (area.getY() + p[1]));
            }
        }

        @Override
        public InputStream renderService(long serviceId, String format) {
            return render(cloud(serviceId), format);
        }

        @Override
        public InputStream renderEmptyService() {
            return render(null, "mxgraph");
        }

        @Override
        public String renderServiceAsSvg(long serviceId) {
            return svg(new View(cloud(serviceId)));
        }

        @Override
        public void renderServiceToGraphics(long serviceId, Graphics2D graphics, Rectangle2D area) {
            draw(new View(cloud(serviceId)), graphics, area);
        }

        @Override
        public InputStream renderLayout(long layoutId, String format) {
            return render(layoutCloud(layoutId), format);
        }

        @Override
        public InputStream renderComposite(long containerId, String format, double[] zRange) {
            // Facility (composite) views are not drawn by this stand-in: an empty view.
            return render(null, format);
        }

        @Override
        public InputStream renderEmptyLayout() {
            return render(null, "mxgraph");
        }

        @Override
        public Object[] renderLayoutAsList(long layoutId) {
            View v = new View(layoutCloud(layoutId));
            List<Object> out = new ArrayList<>(v.nodes);
            out.addAll(v.links);
            return out.toArray();
        }

        @Override
        public Object[] renderCompositeAsList(long containerId, double[] zRange) {
            return new Object[0];
        }

        @Override
        public void renderLayoutToGraphics(long layoutId, Graphics2D graphics, Rectangle2D area) {
            draw(new View(layoutCloud(layoutId)), graphics, area);
        }
    }
}
