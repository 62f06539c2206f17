vec4 effectsColor(vec4 color);

void main()
{
    gl_FragColor = effectsColor(gl_Color);
}
