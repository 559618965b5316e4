package com.aldazo.trackme.lite.grafico;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.interfaces.OnChartDrawListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Elevation profile: one series of {distance in km, elevation in m or ft} points, drawn as a line
 * over distance. The distance axis shows km, or miles with imperial units; elevations are drawn as
 * given. Zoom narrows the visible distance range by powers of two; a horizontal drag scrolls it.
 */
public class ChartView extends View {

    private static final int MAX_ZOOM = 4;
    private static final double KM_2_MI = 0.621371192;

    /** Guards pontos: points arrive from a background thread and are read by onDraw. */
    private final Object lock = new Object();
    private final ArrayList<double[]> pontos = new ArrayList<>();

    private final Paint eixoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linhaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margem;

    private OnChartDrawListener listener;
    private boolean metrico = true;
    private boolean serieVisivel = true;
    private boolean showPointer;
    private int zoom;
    /** Start of the visible range, in km from the first point. */
    private double inicio;
    private float ultimoX;

    public ChartView(Context context) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        margem = 40 * d;
        eixoPaint.setColor(Color.GRAY);
        eixoPaint.setStrokeWidth(d);
        linhaPaint.setColor(Color.rgb(0, 130, 200));
        linhaPaint.setStyle(Paint.Style.STROKE);
        linhaPaint.setStrokeWidth(2 * d);
        textoPaint.setColor(Color.DKGRAY);
        textoPaint.setTextSize(11 * d);
    }

    public void setOnDrawChartListener(OnChartDrawListener listener) {
        this.listener = listener;
    }

    /** Copies the given points; may be called from any thread. */
    public void addDataPoints(ArrayList<double[]> novos) {
        synchronized (lock) {
            for (double[] p : novos) {
                pontos.add(new double[]{p[0], p[1]});
            }
        }
        postInvalidate();
    }

    public void reset() {
        synchronized (lock) {
            pontos.clear();
        }
        postInvalidate();
    }

    public void resetScroll() {
        inicio = 0;
        invalidate();
    }

    public void setMetricUnits(boolean metrico) {
        this.metrico = metrico;
        postInvalidate();
    }

    /** Only series 0 (elevation) exists. */
    public void setChartValueSeriesEnabled(int index, boolean enabled) {
        if (index == 0) {
            serieVisivel = enabled;
            postInvalidate();
        }
    }

    public void setShowPointer(boolean showPointer) {
        this.showPointer = showPointer;
    }

    public boolean canZoomIn() {
        return zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return zoom > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoom++;
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoom--;
            invalidate();
        }
    }

    /** A copy of the points held, each {distance in km, elevation}. */
    double[][] getPontos() {
        synchronized (lock) {
            return pontos.toArray(new double[0][]);
        }
    }

    /**
     * The visible distance range {from, to} in km for the given points at the current zoom and
     * scroll; the scroll is kept within the points' range.
     */
    double[] getIntervaloVisivel(double[][] p) {
        double min = p.length > 0 ? p[0][0] : 0, max = min;
        for (double[] ponto : p) {
            min = Math.min(min, ponto[0]);
            max = Math.max(max, ponto[0]);
        }
        double total = max > min ? max - min : 1;
        double largura = total / (1 << zoom);
        inicio = Math.max(0, Math.min(inicio, total - largura));
        return new double[]{min + inicio, min + inicio + largura};
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            ultimoX = e.getX();
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            double[] r = getIntervaloVisivel(getPontos());
            double largura = getWidth() - 1.5 * margem;
            if (largura > 0) {
                // Dragging right shows earlier distances; the range is clamped at the next draw.
                inicio -= (e.getX() - ultimoX) / largura * (r[1] - r[0]);
                invalidate();
            }
            ultimoX = e.getX();
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listener != null) {
            listener.onChartDrawStart();
        }
        double[][] p = getPontos();
        float esq = margem, dir = getWidth() - margem / 2, topo = margem / 2, base = getHeight() - margem;
        canvas.drawLine(esq, topo, esq, base, eixoPaint);
        canvas.drawLine(esq, base, dir, base, eixoPaint);
        String unDist = getContext().getString(metrico ? R.string.unidade_km : R.string.unidade_mi);
        String unAlt = getContext().getString(metrico ? R.string.unidade_m : R.string.unidade_ft);
        canvas.drawText(unAlt, 2, topo, textoPaint);
        canvas.drawText(unDist, dir - textoPaint.measureText(unDist), getHeight() - 4, textoPaint);

        if (serieVisivel && p.length > 0 && dir > esq && base > topo) {
            double[] r = getIntervaloVisivel(p);
            double altMin = Double.MAX_VALUE, altMax = -Double.MAX_VALUE;
            for (double[] ponto : p) {
                if (ponto[0] >= r[0] && ponto[0] <= r[1]) {
                    altMin = Math.min(altMin, ponto[1]);
                    altMax = Math.max(altMax, ponto[1]);
                }
            }
            if (altMin > altMax) {
                altMin = altMax = p[0][1];
            }
            if (altMax - altMin < 1) {
                altMax = altMin + 1;
            }
            double fator = metrico ? 1 : KM_2_MI;
            canvas.drawText(rotulo(r[0] * fator), esq, base + textoPaint.getTextSize() + 2, textoPaint);
            canvas.drawText(rotulo(r[1] * fator), dir - margem, base + textoPaint.getTextSize() + 2, textoPaint);
            canvas.drawText(rotulo(altMax), 2, topo + textoPaint.getTextSize() + 2, textoPaint);
            canvas.drawText(rotulo(altMin), 2, base, textoPaint);

            canvas.save();
            canvas.clipRect(esq, topo, dir, base);
            Path linha = new Path();
            for (int i = 0; i < p.length; i++) {
                float x = (float) (esq + (p[i][0] - r[0]) / (r[1] - r[0]) * (dir - esq));
                float y = (float) (base - (p[i][1] - altMin) / (altMax - altMin) * (base - topo));
                if (i == 0) {
                    linha.moveTo(x, y);
                } else {
                    linha.lineTo(x, y);
                }
                if (showPointer && i == p.length - 1) {
                    canvas.drawCircle(x, y, 4 * linhaPaint.getStrokeWidth(), eixoPaint);
                }
            }
            canvas.drawPath(linha, linhaPaint);
            canvas.restore();
        }
        if (listener != null) {
            listener.onChartDrawEnd();
        }
    }

    private static String rotulo(double valor) {
        return String.format(Locale.US, Math.abs(valor) < 10 ? "%.1f" : "%.0f", valor);
    }
}
